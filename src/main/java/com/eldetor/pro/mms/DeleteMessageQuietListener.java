package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Does the same as DeleteMessageKeepListener: deletes the stored id with false as the second
 * argument, reloads the message list, then shows a short Message_deleted toast on the static
 * activity instance.
 */
final class DeleteMessageQuietListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;
   private final long messageId;
   private final MessageStore messageStore;

   DeleteMessageQuietListener(HoudiniMmsActivity activity, MessageStore messageStore, long messageId) {
      this.activity = activity;
      this.messageStore = messageStore;
      this.messageId = messageId;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.messageStore.deleteMessage(this.messageId, false);
      this.activity.refreshMessages();
      Toast.makeText(HoudiniMmsActivity.instance, R.string.Message_deleted, Toast.LENGTH_SHORT).show();
   }
}
