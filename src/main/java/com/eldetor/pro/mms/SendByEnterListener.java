/*
 * Sends the composed message when the sendbyenter preference is on and the editor reports an Enter
 * key press or the Done action.
 */
package com.eldetor.pro.mms;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class SendByEnterListener implements TextView.OnEditorActionListener {
    final HoudiniMmsManyActivity activity;

    SendByEnterListener(HoudiniMmsManyActivity outer) {
        activity = outer;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        try {
            // keyEvent may be null for soft-keyboard actions, hence the null check before reading
            // its key code.
            if (HoudiniMmsActivity.prefs.getBoolean("sendbyenter", false) &&
                    ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                            actionId == EditorInfo.IME_ACTION_DONE)) {
                EditText input = activity.findViewById(R.id.editTextMessage);
                // Surrounding whitespace is trimmed before sendMessages reads the field.
                input.setText(input.getText().toString().trim());
                activity.sendMessages();
            }
        } catch (Exception ignored) {
        }
        // Returning false leaves the editor's default action handling in place.
        return false;
    }
}
