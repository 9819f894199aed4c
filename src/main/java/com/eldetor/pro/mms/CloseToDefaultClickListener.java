/*
 * Sets the inbox's filterMode to 0 and closes the numberpad. InboxActivity.instance must be
 * non-null, or the click throws before finish.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class CloseToDefaultClickListener implements View.OnClickListener {
   final NumberpadActivity activity;

   CloseToDefaultClickListener(NumberpadActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      InboxActivity.instance.filterMode = 0;
      this.activity.finish();
   }
}
