/*
 * Submits the wizard step on the soft keyboard's Done action alone; hardware Enter events are not
 * acted on here.
 */
package com.eldetor.pro.mms;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorDoneListener implements TextView.OnEditorActionListener {
  final RegisterWizardActivity activity;

  EditorDoneListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
    if (keyCode == EditorInfo.IME_ACTION_DONE) {
      this.activity.submitStep();
    }
    // Returning false leaves the action unconsumed, so the default editor handling continues.
    return false;
  }
}
