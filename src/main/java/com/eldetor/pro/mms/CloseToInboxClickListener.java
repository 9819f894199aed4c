/*
 * Sets the inbox's filterMode to 1 and then finishes the numberpad. A null InboxActivity.instance
 * makes the click throw first.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class CloseToInboxClickListener implements View.OnClickListener {
   final NumberpadActivity activity;

   CloseToInboxClickListener(NumberpadActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      InboxActivity.instance.filterMode = 1;
      this.activity.finish();
   }
}
