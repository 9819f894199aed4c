package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * On click, deletes the current recipient's thread messages through a new MessageStore with both
 * flags false, then reloads the message list and updates the header. DeleteConversationListener
 * passes true as the first flag.
 */
final class KeepConversationListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   KeepConversationListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      MessageStore messageStore = new MessageStore(this.activity.getBaseContext());
      String recipient = this.activity.recipientNumber;
      messageStore.deleteThreadMessages(recipient, false, false);
      this.activity.refreshMessages();
      this.activity.updateHeaderLayout();
   }
}
