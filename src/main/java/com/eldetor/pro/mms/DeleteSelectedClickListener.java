/*
 * Confirms deletion of the messages chosen in selection mode. Each selected row is dropped from
 * the list adapter, and all of them are deleted from storage in one call. Selection mode then ends
 * and the list and header are redrawn.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.DialogInterface;

final class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
    final HoudiniMmsActivity activity;
    DeleteSelectedClickListener(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void onClick(final DialogInterface dialog, final int which) {
        final MessageStore messageStore = new MessageStore(this.activity.getBaseContext());

        String messagesIds = "";
        for (int i = 0; i < this.activity.selectedMessages.size(); i++) {
            final ContentValues contentValues = (ContentValues)this.activity.selectedMessages.get(i);
            final Long rowId = contentValues.getAsLong("rowid");
            // Builds the id list for deleteMessages with a comma after every id, so rows 5 and 9
            // give "5,9,".
            messagesIds = messagesIds + rowId + ",";

            this.activity.messageStore.adapter.remove(contentValues);
        }

        messageStore.deleteMessages(messagesIds, false);
        HoudiniMmsActivity.selectionMode = false;
        this.activity.messageStore.adapter.notifyDataSetChanged();
        this.activity.updateHeaderLayout();
    }
}
