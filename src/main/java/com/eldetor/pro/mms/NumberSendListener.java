/*
 * Send action of NumberOutOfCountryDialogRunnable's dialog. It passes the number and the
 * activity's attachments to sendWithAttachments, refreshes chat state, then closes the dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class NumberSendListener implements DialogInterface.OnClickListener {
    final NumberOutOfCountryDialogRunnable numberDialog;
    private final String number;
    NumberSendListener(final NumberOutOfCountryDialogRunnable numberDialog, final String number) {
        this.numberDialog = numberDialog;
        this.number = number;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // The attachments are read at click time, not when the dialog was built.
        this.numberDialog.activity.sendWithAttachments(this.number, this.numberDialog.activity.attachments);
        // Unlike NumberCancelListener, this path does not call hideProgress.
        AppUtils.refreshChatState(true);
        dialog.dismiss();
    }
}
