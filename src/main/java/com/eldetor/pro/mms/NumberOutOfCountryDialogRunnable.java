/*
 * Shows the number_out_of_the_country warning before a send to the given number. Send goes to
 * NumberSendListener, which sends the activity's attachments there, and Cancel goes to
 * NumberCancelListener.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class NumberOutOfCountryDialogRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    private final String number;
    NumberOutOfCountryDialogRunnable(final HoudiniMmsActivity activity, final String number) {
        this.activity = activity;
        this.number = number;
    }
    /**
     * Cancelable, unlike the send-failure dialogs. Dismissing with back runs the cancel listener, so
     * hideProgress is still called.
     */
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.number_out_of_the_country);
        builder.setPositiveButton(R.string.send, new NumberSendListener(this, this.number));
        // Kept in a local so the same instance serves both the Cancel button and the cancel
        // callback below.
        final NumberCancelListener cancelListener = new NumberCancelListener(this);
        builder.setNegativeButton(R.string.cancel, cancelListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // BUTTON_NEGATIVE only fills the signature, because NumberCancelListener ignores
                // which.
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.create().show();
    }
}
