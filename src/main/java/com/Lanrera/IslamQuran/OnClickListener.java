/*
 * Dialog click listener with an empty onClick, so a click runs no code of its own.
 */
package com.Lanrera.IslamQuran;

import android.content.DialogInterface;

public class OnClickListener implements DialogInterface.OnClickListener{
    
    @Override
    public void onClick(DialogInterface dialog, int which){
    }
}
