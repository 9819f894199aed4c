/*
 * Handles taps on inbox rows, ignoring any tap that InboxActivity.handleSwipe consumes. In filter
 * mode 0, the row opens HoudiniMmsActivity for its recipient. In any other mode, the row's
 * recipient or sender is called, offered a chat menu or opened as a conversation, depending on
 * NativeService state.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class InboxItemClickListener implements AdapterView.OnItemClickListener {
    final InboxActivity activity;
    private final ListView listView;

    InboxItemClickListener(InboxActivity outer, ListView list) {
        activity = outer;
        listView = list;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.handleSwipe()) {
            return;
        }

        // Rows without a recipient do nothing in this mode; the started screen reports back with
        // request code 10.
        if (activity.filterMode == 0) {
            ContentValues row = (ContentValues) listView.getAdapter().getItem(position);
            if (row.getAsString("recipient") != null) {
                Intent intent = new Intent(activity.getBaseContext(), HoudiniMmsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("recipient", row.getAsString("recipient"));
                intent.putExtra("groupname", row.getAsString("fromname"));
                intent.putExtra("isgroup", row.getAsInteger("isgroup"));
                activity.startActivityForResult(intent, 10);
            }
        } else {
            ContentValues row = (ContentValues) listView.getAdapter().getItem(position);
            String target = row.getAsString("recipient");
            // Falls back to senderfrom when recipient is null; a row with neither is ignored.
            if (target == null) {
                target = row.getAsString("senderfrom");
                if (target == null) {
                    return;
                }
            }
            try {
                String regStatus;
                try {
                    regStatus = NativeService.getPjThread().getRegStatusString();
                } catch (Exception ignored) {
                    // Any failure reading the registration status counts as not registered, which
                    // rules out the chat choice.
                    regStatus = "Not Registered";
                }

                boolean useCall = NativeService.callActive || NativeService.sendMethod == 2;
                // Example: with no active call, sendMethod 1, a status other than Not Registered
                // and mediaReady false, the chat menu opens. With sendMethod 0 and no active call,
                // the row goes to openConversation.
                boolean useChat = !useCall && NativeService.sendMethod != 0 && !regStatus.contentEquals("Not Registered") && !NativeService.mediaReady;

                if (useCall) {
                    AppUtils.placeCall(InboxActivity.foreground, target);
                } else if (useChat) {
                    Intent intent = new Intent(InboxActivity.foreground, CustomMenuActivity.class);
                    intent.putExtra("recipient", target);
                    intent.putExtra("recipientNameNumber", row.getAsString("fromname"));
                    activity.startActivity(intent);
                } else {
                    InboxActivity.openConversation(activity, target);
                }
            } catch (Exception e) {
                Log.e("InboxItemClickListener", "Could not act on the selected row", e);
            }
        }
    }
}
