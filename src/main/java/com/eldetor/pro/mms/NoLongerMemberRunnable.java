/*
 * Run on the UI thread when SendMessageThread gets error code 4. It shows the long
 * you_are_no_longer_member_of_this_group toast, sets status 2 on the message and refreshes chat
 * state with false.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class NoLongerMemberRunnable implements Runnable {
    final SendMessageThread sendThread;
    private final long messageId;
    NoLongerMemberRunnable(final SendMessageThread sendThread, final long messageId) {
        this.sendThread = sendThread;
        this.messageId = messageId;
    }
    public void run() {
        Toast.makeText(HoudiniMmsActivity.context, R.string.you_are_no_longer_member_of_this_group, Toast.LENGTH_LONG).show();
        final MessageStore messageStore = new MessageStore(HoudiniMmsActivity.context);
        messageStore.setStatusAndTransfer(this.messageId, 2);
        AppUtils.refreshChatState(false);
    }
}
