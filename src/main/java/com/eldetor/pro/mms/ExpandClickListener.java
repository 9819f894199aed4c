package com.eldetor.pro.mms;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
   final NumberpadActivity activity;

   ExpandClickListener(NumberpadActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Visibility 8 is GONE; taps do nothing once the match count is shown.
      if(this.activity.personQuantityView.getVisibility() == 8) {
         this.activity.showPrefix();
      }

   }
}
