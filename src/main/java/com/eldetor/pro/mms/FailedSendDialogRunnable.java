/*
 * Shown on the UI thread when a send in SendMessageThread fails and the sendsms_question
 * preference is set. The warning's Send button retries through FailedSendResendListener, and its
 * Cancel button marks the message through FailedSendCancelListener.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import com.crittercism.app.Crittercism;

final class FailedSendDialogRunnable implements Runnable {
    final SendMessageThread sendThread;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    FailedSendDialogRunnable(final SendMessageThread sendThread, final String recipient, final String text, final int subId, final long messageId) {
        this.sendThread = sendThread;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.failed_to_send_message_click_twice);
        builder.setPositiveButton(R.string.send, new FailedSendResendListener(this, this.recipient, this.text, this.subId, this.messageId));
        // Not cancelable, so the back key cannot close it and the user must pick Send or Cancel.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new FailedSendCancelListener(this, this.messageId));
        // Any exception from create or show is logged as handled instead of reaching the UI
        // thread.
        try {
            builder.create().show();
        }
        catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }
    }
}
