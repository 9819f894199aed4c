/*
 * Runs on the UI thread after the validation SMS could not be sent: it shows the failure toast
 * over the wizard, then calls the wizard's retry.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class SendFailedRunnable implements Runnable {
  final SendValidationRunnable owner;

  SendFailedRunnable(SendValidationRunnable owner2) {
    this.owner = owner2;
  }

  public final void run() {
    Toast.makeText(RegisterWizardActivity.instance, R.string.failed_to_send_validation_sms, Toast.LENGTH_LONG).show();
    this.owner.owner.activity.retry();
  }
}
