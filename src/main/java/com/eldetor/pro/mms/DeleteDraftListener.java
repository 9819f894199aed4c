package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * On click, marks the current recipient's thread as read through a new MessageStore on the base
 * context, then reloads the activity's message list.
 */
final class DeleteDraftListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   DeleteDraftListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      MessageStore messageStore = new MessageStore(this.activity.getBaseContext());
      messageStore.markThreadRead(this.activity.recipientNumber);
      this.activity.refreshMessages();
   }
}
