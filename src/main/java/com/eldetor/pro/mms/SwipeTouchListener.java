/*
 * Tells a tap from a swipe by recording the x position at press and at release. When the two
 * differ by less than slop, it opens the current picture and consumes the event; for example, a
 * press at 100 and a release at 103 count as a tap.
 */
package com.eldetor.pro.mms;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements View.OnTouchListener {
  final PreviewActivity activity;
  float downX;
  float slop;
  float upX;

  SwipeTouchListener(PreviewActivity activity) {
    this.activity = activity;
    // getX reports pixels, so a slop of 5.0 allows a physically smaller movement on denser
    // screens.
    this.slop = 5.0f;
    this.downX = 0.0f;
    this.upX = 0.0f;
  }

  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN /*0*/:
        this.downX = event.getX();
        break;
      case MotionEvent.ACTION_UP /*1*/:
        this.upX = event.getX();
        // a release close to the press point counts as a tap
        if (Math.abs(this.downX - this.upX) < this.slop) {
          PreviewActivity.openCurrentPicture(this.activity);
          return true;
        } else {
          // A swipe resets both positions and returns false, leaving the gesture unconsumed.
          this.downX = 0.0f;
          this.upX = 0.0f;
          break;
        }
    }
    return false;
  }
}
