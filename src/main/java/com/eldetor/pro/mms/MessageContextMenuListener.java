/*
 * Fills the long-press menu of the message list, using the ContentValues the adapter holds at the
 * pressed position. Which entries appear depends on the row's attachment fields, on whether the
 * chat is a group, and on whether NativeService reports an active call.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Builds the long-press menu for a message row. The item ids 0, 1, 2, 3, 4, 5, 7, 8, 10, 88 and 99
 * must match whatever handles the selection.
 */
final class MessageContextMenuListener implements View.OnCreateContextMenuListener {
   final HoudiniMmsActivity activity;

   MessageContextMenuListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      // The menu is registered on the ListView itself, so menuInfo is an AdapterContextMenuInfo
      // whose position indexes the adapter.
      ListView list = (ListView)view;
      int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
      ContentValues item = (ContentValues)list.getAdapter().getItem(position);
      // Rows whose attachment_type reads "3" get no menu: it is cleared and closed.
      if(!item.getAsString("attachment_type").equals("3")) {
         // Open, save and share attachment are offered only when the row has an attachment_path.
         if(item.getAsString("attachment_path") != null) {
            // Every item uses group 0 and order 0, so the items appear in the order they are
            // added.
            menu.add(0, 0, 0, this.activity.getString(R.string.open_attachment));
            menu.add(0, 1, 0, this.activity.getString(R.string.save_attachment));
            menu.add(0, 8, 0, this.activity.getString(R.string.share_attachment));
         }

         menu.add(0, 2, 0, this.activity.getString(R.string.resend));
         // Resend by cell is left out for group chats and while NativeService.callActive is set.
         if(!this.activity.isGroup && !NativeService.callActive) {
            menu.add(0, 88, 0, this.activity.getString(R.string.resend_by_cell));
         }

         menu.add(0, 3, 0, this.activity.getString(R.string.forward));
         menu.add(0, 10, 0, this.activity.getString(R.string.forward_to_group));
         // Select messages (id 99) comes right after delete, before the copy and share-text items.
         menu.add(0, 4, 0, this.activity.getString(R.string.delete));
         menu.add(0, 99, 0, this.activity.getString(R.string.select_messages));
         menu.add(0, 5, 0, this.activity.getString(R.string.copy_message_text));
         menu.add(0, 7, 0, this.activity.getString(R.string.share_message_text));
         return;
      } else {
         menu.clear();
         menu.close();
      }
   }
}
