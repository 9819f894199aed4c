package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class ResendAllClickListener implements DialogInterface.OnClickListener {
    final HoudiniMmsActivity activity;
    ResendAllClickListener(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void onClick(final DialogInterface dialog, final int which) {
        final MessageStore messageStore = new MessageStore(this.activity.getBaseContext());
        // Deletes every stored message of the recipientNumber thread. The list is then reloaded so
        // that removed rows disappear.
        messageStore.deleteThreadMessages(this.activity.recipientNumber, false, false);
        this.activity.refreshMessages();
    }
}
