/*
 * Each call builds, configures and shows a new AlertDialog, and nothing is kept between calls.
 */
package com.torvalio.mobiettesor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torvalio.mobiettesor.R;

/**
 * Shows a simple message with an OK button.
 */
public class AlertDialogManager {

    /**
     * status says whether the message reports a success; the dialog looks the same either way.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // With a null listener, the OK button only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }
}
