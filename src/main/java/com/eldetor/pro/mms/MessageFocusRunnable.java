/*
 * Focuses the given text field and places the cursor after its last character.
 * GroupMembersUiUpdater posts it when no group is being edited.
 */
package com.eldetor.pro.mms;

import android.widget.EditText;

final class MessageFocusRunnable implements Runnable {

    final GroupMembersUiUpdater updater;
    private final EditText text;

    MessageFocusRunnable(GroupMembersUiUpdater uiUpdater, EditText edittext) {
        updater = uiUpdater;
        text = edittext;
    }

    public final void run() {
        text.requestFocus();
        text.setSelection(text.getText().length());
    }
}
