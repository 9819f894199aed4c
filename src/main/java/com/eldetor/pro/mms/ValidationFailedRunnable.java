/*
 * Runs on the UI thread for result 3 of the validation request: it shows the bad_validation_sms
 * text with the joined prefix and phone number in place of "$$$", then calls the wizard's retry.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class ValidationFailedRunnable implements Runnable {
  final SendValidationRunnable owner;

  ValidationFailedRunnable(SendValidationRunnable owner2) {
    this.owner = owner2;
  }

  public final void run() {
    String message = RegisterWizardActivity.instance.getResources().getString(R.string.bad_validation_sms);
    // replace substitutes every occurrence: prefix "1" and number "5551234" put "15551234" in each
    // "$$$".
    Toast.makeText(RegisterWizardActivity.instance, message.replace("$$$", new StringBuilder(String.valueOf(this.owner.owner.activity.countryPrefix)).append(this.owner.owner.activity.phoneNumber).toString()), Toast.LENGTH_LONG).show();
    this.owner.owner.activity.retry();
  }
}
