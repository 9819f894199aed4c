/*
 * inChat button of UserOfflineDialogRunnable's dialog. It calls sendAttachmentsTo with the
 * dialog's number, the activity's recipientNumber and the activity's attachments, then closes the
 * dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class UserOfflineInChatListener implements DialogInterface.OnClickListener {
    final UserOfflineDialogRunnable offlineDialog;
    /**
     * Captured when UserOfflineDialogRunnable built the dialog, unlike the attachments.
     */
    private final String number;
    UserOfflineInChatListener(final UserOfflineDialogRunnable offlineDialog, final String number) {
        this.offlineDialog = offlineDialog;
        this.number = number;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // sendAttachmentsTo also takes the recipient. The attachments are read at click time.
        this.offlineDialog.activity.sendAttachmentsTo(this.number, this.offlineDialog.activity.recipientNumber, this.offlineDialog.activity.attachments);
        dialog.dismiss();
    }
}
