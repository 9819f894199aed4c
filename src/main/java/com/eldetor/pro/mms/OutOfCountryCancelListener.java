/*
 * Cancel action of OutOfCountryDialogRunnable's dialog. It sets status 2 on the message, refreshes
 * chat state with true and closes the dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class OutOfCountryCancelListener implements DialogInterface.OnClickListener {
    final OutOfCountryDialogRunnable dialogRunnable;
    private final long messageId;
    OutOfCountryCancelListener(final OutOfCountryDialogRunnable dialogRunnable, final long messageId) {
        this.dialogRunnable = dialogRunnable;
        this.messageId = messageId;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        final MessageStore messageStore = new MessageStore(HoudiniMmsActivity.context);
        // The same steps as FailedSendCancelListener; only the owning dialog differs.
        messageStore.setStatusAndTransfer(this.messageId, 2);
        AppUtils.refreshChatState(true);
        dialog.dismiss();
    }
}
