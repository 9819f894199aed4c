package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Puts the caret of the chat's message field back at cursorPosition after a smiley was inserted
 * and the text replaced.
 */
final class CursorRestoreRunnable implements Runnable {
    final HoudiniMmsActivity activity;

    CursorRestoreRunnable(HoudiniMmsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        EditText text = activity.findViewById(R.id.editTextMessage);
        text.requestFocus();
        text.setSelection(Math.min(HoudiniMmsActivity.cursorPosition, text.getText().length()));
    }
}
