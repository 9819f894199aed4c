/*
 * Sends the message from the editor when the sendbyenter preference is on and the action is an
 * Enter key event or IME_ACTION_DONE. The text is trimmed into the field before sendMessage runs.
 * Every path returns false, including after a caught exception.
 */
package com.eldetor.pro.mms;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class SendOnEnterListener implements android.widget.TextView.OnEditorActionListener {
   final HoudiniMmsActivity activity;

   SendOnEnterListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      try {
         boolean sendByEnter = HoudiniMmsActivity.prefs.getBoolean("sendbyenter", false);
         if(sendByEnter) {
            // Enter key or the IME "done" action
            if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
               EditText messageInput = this.activity.findViewById(R.id.editTextMessage);
               String trimmed = messageInput.getText().toString().trim();
               messageInput.setText(trimmed);
               this.activity.sendMessage();
            }
         }
      } catch (Exception error) {
         return false;
      }

      return false;
   }
}
