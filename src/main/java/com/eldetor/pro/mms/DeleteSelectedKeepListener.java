/*
 * Deletes every message in the activity's selectedMessages list. One pass builds a comma-separated
 * rowid string and removes each row from the adapter. A single deleteMessages call with false
 * follows, then selection mode ends and the adapter and header are refreshed.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.DialogInterface;

final class DeleteSelectedKeepListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   DeleteSelectedKeepListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      MessageStore messageStore = new MessageStore(this.activity.getBaseContext());
      String rowIds = "";
      int index = 0;

      while(true) {
         int selectedCount = this.activity.selectedMessages.size();
         // An empty selection still calls deleteMessages, with an empty id string.
         if(index >= selectedCount) {
            messageStore.deleteMessages(rowIds, false);
            HoudiniMmsActivity.selectionMode = false;
            this.activity.messageStore.adapter.notifyDataSetChanged();
            this.activity.updateHeaderLayout();
            return;
         }

         ContentValues values = (ContentValues)this.activity.selectedMessages.get(index);
         Long rowId = values.getAsLong("rowid");
         // Every id is followed by a comma, so rows 5 and 9 give "5,9," including the trailing
         // comma.
         StringBuilder idList = new StringBuilder(String.valueOf(rowIds)).append(rowId).append(",");
         rowIds = idList.toString();
         this.activity.messageStore.adapter.remove(values);
         ++index;
      }
   }
}
