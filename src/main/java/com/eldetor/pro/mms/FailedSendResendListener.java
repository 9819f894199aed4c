/*
 * Send action of the failed-send dialog. It retries through HoudiniMmsActivity.sendDeviceMessage,
 * using the activity held by the SendMessageThread that posted the dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class FailedSendResendListener implements DialogInterface.OnClickListener {
    final FailedSendDialogRunnable dialogRunnable;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    FailedSendResendListener(final FailedSendDialogRunnable dialogRunnable, final String recipient, final String text, final int subId, final long messageId) {
        this.dialogRunnable = dialogRunnable;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        final boolean retry = HoudiniMmsActivity.sendDeviceMessage(this.dialogRunnable.sendThread.activity, this.recipient, this.text, this.subId, this.messageId);
        // A false result from sendDeviceMessage leads to dismiss. On true, this listener leaves
        // the dialog to the AlertDialog's own handling.
        if (!retry) {
            dialog.dismiss();
        }
    }
}
