/*
 * Shows a long-duration toast with a custom layout that holds an image and a message. Each
 * instance builds the layout, its two child views and the Toast once, and each show call fills
 * them from resource ids and displays them again.
 */
package com.Lanrera.IslamQuran.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Lanrera.IslamQuran.R;

public class ToastNotification {
    private LayoutInflater inflater;
    private View toastLayout;
    private Toast toast;
    private TextView toastText;
    private ImageView toastImage;
    private Context mContext;
    public ToastNotification(Context context) {
        inflater = LayoutInflater.from(context);
        toastLayout = inflater.inflate(R.layout.toast_layout, null);
        toast = new Toast(context);
        toastImage = (ImageView) toastLayout.findViewById(R.id.custom_toast_image);
        toastText = (TextView) toastLayout.findViewById(R.id.custom_toast_message);
        mContext = context;
    }
    
    /**
     * Both arguments are resource ids: a drawable for the image and a string for the message.
     */
    public void show(int idImage, int idString) {
        toastImage.setImageResource(idImage);
        toastText.setText(mContext.getText(idString));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }
}
