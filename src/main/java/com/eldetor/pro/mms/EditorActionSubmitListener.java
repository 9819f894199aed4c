package com.eldetor.pro.mms;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the current wizard step either on a hardware Enter key press or on the soft keyboard's
 * Done action.
 */
final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
  final RegisterWizardActivity activity;

  EditorActionSubmitListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      // Only ACTION_DOWN submits, so the key-up of the same press does not submit a second time.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        this.activity.submitStep();
      }
    } else if (keyCode == EditorInfo.IME_ACTION_DONE) {
      this.activity.submitStep();
    }
    // Returning false leaves the event unconsumed, so the editor's default handling still runs.
    return false;
  }
}
