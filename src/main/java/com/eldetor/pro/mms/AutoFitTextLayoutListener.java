/*
 * A one-shot global layout listener: after the first layout pass it passes the view's measured
 * width and height to AutoFitText.onSizeChanged.
 */
package com.eldetor.pro.mms;

import android.view.ViewTreeObserver;

final class AutoFitTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final AutoFitText view;

  AutoFitTextLayoutListener(AutoFitText view) {
    this.view = view;
  }

  @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
  public final void onGlobalLayout() {
    this.view.onSizeChanged(this.view.getWidth(), this.view.getHeight(), 0, 0);
    // Unregistering stops later layout passes from calling onSizeChanged again.
    this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
