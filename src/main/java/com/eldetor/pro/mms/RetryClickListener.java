/*
 * Calls retry on the wizard and swallows any exception from it, so a failed retry leaves the
 * screen as it is.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
  final RegisterWizardActivity activity;

  RetryClickListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    try {
      this.activity.retry();
    } catch (Exception e) {
    }
  }
}
