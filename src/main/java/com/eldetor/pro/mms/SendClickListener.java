package com.eldetor.pro.mms;

import android.view.View;

/**
 * Send button handler. The boolean from trySend is not used here.
 */
final class SendClickListener implements android.view.View.OnClickListener {
   final HoudiniMmsActivity activity;

   SendClickListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.trySend();
   }
}
