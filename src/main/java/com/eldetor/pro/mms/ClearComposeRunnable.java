package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Runs the access call on the held activity, then clears the compose field of activeInstance.
 */
final class ClearComposeRunnable implements Runnable {
   final HoudiniMmsActivity activity;

   ClearComposeRunnable(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      HoudiniMmsActivity.access$3700(this.activity);
      EditText messageInput = (EditText)HoudiniMmsActivity.activeInstance.findViewById(R.id.editTextMessage);
      messageInput.setText("");
   }
}
