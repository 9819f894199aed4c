/*
 * Cancel action of the failed-send dialog. It sets status 2 on the message through
 * setStatusAndTransfer, refreshes the chat state, then closes the dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class FailedSendCancelListener implements DialogInterface.OnClickListener {
    final FailedSendDialogRunnable dialogRunnable;
    private final long messageId;
    FailedSendCancelListener(final FailedSendDialogRunnable dialogRunnable, final long messageId) {
        this.dialogRunnable = dialogRunnable;
        this.messageId = messageId;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        final MessageStore messageStore = new MessageStore(HoudiniMmsActivity.context);
        // SendMessageThread writes the same status 2 in its error branches and in its catch block.
        messageStore.setStatusAndTransfer(this.messageId, 2);
        AppUtils.refreshChatState(true);
        dialog.dismiss();
    }
}
