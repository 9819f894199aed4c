package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Empties the held activity's attachment list, then clears the compose field of instance.
 */
final class ClearComposeRunnable implements Runnable {
   final HoudiniMmsActivity activity;

   ClearComposeRunnable(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      HoudiniMmsActivity.clearAttachmentsOf(this.activity);
      EditText messageInput = HoudiniMmsActivity.instance.findViewById(R.id.editTextMessage);
      messageInput.setText("");
   }
}
