/*
 * Item click handler for a list on the group screen. It ignores which row was tapped and moves
 * input focus to the message field so the user can type right away.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class MessageFocusOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final CreateGroupActivity activity;

    MessageFocusOnItemClickListener(CreateGroupActivity createGroupActivity) {
        activity = createGroupActivity;
    }

    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        ((EditText) activity.findViewById(R.id.editTextMessage)).requestFocus();
    }
}
