package com.eldetor.pro.mms;

import android.view.View;

/**
 * Click handler of the empty area: acts on the swipe that swipeDetector saw there. The boolean
 * from handleSwipe is not used here.
 */
final class SendClickListener implements android.view.View.OnClickListener {
   final HoudiniMmsActivity activity;

   SendClickListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.handleSwipe();
   }
}
