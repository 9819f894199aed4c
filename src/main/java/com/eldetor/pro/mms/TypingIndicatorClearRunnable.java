/*
 * Runs 200 ms after TypingIndicatorRunnable posts it. If textViewTyping still shows the typing
 * string, it is cleared for groups or set to in_chat for one-to-one chats.
 */
package com.eldetor.pro.mms;

import android.widget.TextView;
import com.crittercism.app.Crittercism;

final class TypingIndicatorClearRunnable implements Runnable {
    final TypingIndicatorRunnable delayedTyping;
    TypingIndicatorClearRunnable(final TypingIndicatorRunnable delayedTyping) {
        this.delayedTyping = delayedTyping;
    }
    public void run() {
        try {
            final TextView textViewTyping = delayedTyping.activity.findViewById(R.id.textViewTyping);
            // Comparing against the current typing text leaves any other status on the label
            // untouched.
            if (textViewTyping.getText().toString().equals(HoudiniMmsActivity.context.getResources().getString(R.string.typing))) {
                if (delayedTyping.activity.isGroup) {
                    textViewTyping.setText("");
                }
                else {
                    textViewTyping.setText(R.string.in_chat);
                }
            }
        }
        catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }

    }
}
