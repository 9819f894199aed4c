/*
 * Ends the activity's progress indicator, then empties the message field, which is found through
 * the static CreateGroupActivity.instance rather than the held activity reference.
 */
package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Clears the message input of the group screen.
 */
final class ClearMessageInputRunnable implements Runnable {

    final CreateGroupActivity activity;

    ClearMessageInputRunnable(CreateGroupActivity createGroupActivity) {
        activity = createGroupActivity;
    }

    public final void run() {
        activity.endProgressBar();
        EditText edittext = CreateGroupActivity.instance.findViewById(R.id.editTextMessage);
        edittext.setText("");
    }
}
