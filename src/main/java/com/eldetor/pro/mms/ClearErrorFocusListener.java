/*
 * Whenever the watched view gains focus, pickerState on the wizard is reset to 0; losing focus
 * changes nothing.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ClearErrorFocusListener implements View.OnFocusChangeListener {
  final RegisterWizardActivity activity;

  ClearErrorFocusListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      this.activity.pickerState = 0;
    }
  }
}
