/*
 * Runs in the background: it asks ContactResolver to send a validation SMS to the country prefix
 * joined with the phone number, then reports back on the UI thread. A result of 3 goes to
 * ValidationFailedRunnable, and any other non-zero result to SendFailedRunnable. On 0 it raises
 * the static RegisterWizardActivity.waitSeconds once per second and then shows the resend button.
 * Setting waitSeconds to -1 elsewhere ends the wait early.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.widget.Button;

final class SendValidationRunnable implements Runnable {
  final ResendCodeClickListener owner;
  private final Button button;

  SendValidationRunnable(ResendCodeClickListener owner, Button button) {
    this.owner = owner;
    this.button = button;
  }

  public final void run() {
    try {
      // Prefix and number are joined with no separator: "1" and "5551234" give "15551234".
      int sendValidationSmsToMdn = ContactResolver.createValidateMdnRequest(RegisterWizardActivity.instance, new StringBuilder(String.valueOf(this.owner.activity.countryPrefix)).append(this.owner.activity.phoneNumber).toString());
      if (sendValidationSmsToMdn == 3) {
        RegisterWizardActivity.instance.runOnUiThread(new ValidationFailedRunnable(this));
      } else if (sendValidationSmsToMdn != 0) {
        RegisterWizardActivity.instance.runOnUiThread(new SendFailedRunnable(this));
      } else {
        // wait up to 60 seconds unless the wait is cancelled with -1
        while (RegisterWizardActivity.waitSeconds < 60 && RegisterWizardActivity.waitSeconds != -1) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if (RegisterWizardActivity.waitSeconds == -1) {
            break;
          }
          // waitSeconds is shared static state, so a wait that starts above 0 is shorter; starting
          // from 0 it takes about 60 one-second passes.
          RegisterWizardActivity.waitSeconds++;
        }
        // instance is checked again because the activity may be gone after the wait.
        if (RegisterWizardActivity.instance != null) {
          RegisterWizardActivity.instance.runOnUiThread(new ShowResendButtonRunnable(this, this.button));
        }
      }
    } catch (Exception ex) {
      // Exceptions are logged to Crittercism as handled, and no UI callback is posted.
      Crittercism.logHandledException(ex);
    }
  }
}
