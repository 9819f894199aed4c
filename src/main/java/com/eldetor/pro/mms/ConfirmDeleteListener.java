/*
 * Confirms a delete from InboxActivity by removing the call-log entries for the stored id and name
 * through MessageStore, then refreshing the filtered list.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final InboxActivity activity;
    private final int targetId;
    private final String targetName;

    ConfirmDeleteListener(InboxActivity outer, int id, String name) {
        activity = outer;
        targetId = id;
        targetName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new MessageStore(activity.getBaseContext()).deleteCallLogs(targetId, targetName);
        // Runs after the delete so the refreshed list no longer shows the removed rows.
        activity.refreshFiltered();
    }
}
