/*
 * Shows a download confirmation as an alert over an otherwise empty activity and finishes the
 * activity on every choice. OK and back leave the download running, while Cancel first sends a
 * STOP_DOWNLOAD service intent.
 */
package com.Lanrera.IslamQuran.recitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.Lanrera.IslamQuran.R;

public class RecitationConfirmDialog extends Activity implements DialogInterface.OnClickListener {

	private AlertDialog.Builder alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createDialog();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// The stop request is sent before finish, so it goes out even though the activity
			// closes right after.
			Intent cancelService = 
				new Intent("com.iandroidxa.quranzoka.recitation.action.STOP_DOWNLOAD");
			startService(cancelService);
			finish();
		}
	}

	private void createDialog () {

		
		// The activity itself handles both buttons, and onClick tells them apart by the which
		// value.
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getText(R.string.recitationConfirmTitle));
		alertDialog.setPositiveButton(getText(R.string.recitationConfirmOKButton), this);
		alertDialog.setNegativeButton(getText(R.string.recitationConfirmCancelButton), this);
		// Back or a touch outside leaves the download going, as OK does.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.setMessage(getText(R.string.recitationConfirmDownloadMessage));

		alertDialog.setIcon(R.drawable.recitation_download_icon_large);
		alertDialog.create();
		alertDialog.show();
	}
}
