package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * On click, deletes the stored message id through the given MessageStore with true as the second
 * argument, reloads the list and shows a short Message_deleted toast. The two sibling listeners
 * pass false.
 */
final class DeleteMessageListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;
   private final long messageId;
   private final MessageStore messageStore;

   DeleteMessageListener(HoudiniMmsActivity activity, MessageStore messageStore, long messageId) {
      this.activity = activity;
      this.messageStore = messageStore;
      this.messageId = messageId;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.messageStore.deleteMessage(this.messageId, true);
      this.activity.refreshMessages();
      // The toast uses the static instance as its context, not the held activity.
      Toast.makeText(HoudiniMmsActivity.instance, R.string.Message_deleted, Toast.LENGTH_SHORT).show();
   }
}
