/*
 * Dialog button handler that deletes the stored entry with the id given at construction. It then
 * reloads the call log screen with an empty filter string so the removed row goes away.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class CallLogDeleteListener implements android.content.DialogInterface.OnClickListener {

    private final long callLogId;
    final CallLogActivity callLogActivity;

    CallLogDeleteListener(CallLogActivity activity, long l) {
        callLogActivity = activity;
        callLogId = l;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        MessageStore messageStore = new MessageStore(callLogActivity.getBaseContext());
        messageStore.deleteMessage(callLogId, false);
        callLogActivity.refreshList("");
    }
}
