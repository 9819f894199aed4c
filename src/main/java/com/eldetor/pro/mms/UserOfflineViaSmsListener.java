/*
 * via SMS button of UserOfflineDialogRunnable's dialog. It passes the dialog's number and the
 * activity's current attachments to sendWithAttachments, then closes the dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class UserOfflineViaSmsListener implements DialogInterface.OnClickListener {
    final UserOfflineDialogRunnable offlineDialog;
    /**
     * Set from UserOfflineDialogRunnable when the dialog is built.
     */
    private final String number;
    UserOfflineViaSmsListener(final UserOfflineDialogRunnable offlineDialog, final String number) {
        this.offlineDialog = offlineDialog;
        this.number = number;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // Uses sendWithAttachments. The inChat button uses sendAttachmentsTo with the recipient.
        this.offlineDialog.activity.sendWithAttachments(this.number, this.offlineDialog.activity.attachments);
        dialog.dismiss();
    }
}
