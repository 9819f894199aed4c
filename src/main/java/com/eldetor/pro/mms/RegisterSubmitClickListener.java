/*
 * Passes a click on the wizard's submit control to submitStep on its activity.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class RegisterSubmitClickListener implements View.OnClickListener {
  final RegisterWizardActivity activity;

  RegisterSubmitClickListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    this.activity.submitStep();
  }
}
