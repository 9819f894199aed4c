/*
 * Re-enables composing. The message input becomes enabled and focusable, including in touch mode,
 * and takes focus, and the send button is enabled. It touches views, so it must run on the UI
 * thread.
 */
package com.eldetor.pro.mms;

import android.widget.EditText;
import android.widget.ImageButton;

final class EnableComposeRunnable implements Runnable {
   final HoudiniMmsActivity activity;

   EnableComposeRunnable(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      ImageButton sendButton = this.activity.findViewById(R.id.btnSend);
      EditText messageInput = this.activity.findViewById(R.id.editTextMessage);
      messageInput.setEnabled(true);
      messageInput.setFocusable(true);
      messageInput.setFocusableInTouchMode(true);
      messageInput.requestFocus();
      sendButton.setEnabled(true);
   }
}
