/*
 * Runs on the UI thread after the resend wait: it hides the progress bar, and it reveals the
 * stored button only if the wizard is still on step 2. A wizard that has moved on keeps the button
 * hidden.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

final class ShowResendButtonRunnable implements Runnable {
  final SendValidationRunnable owner;
  private final Button button;

  ShowResendButtonRunnable(SendValidationRunnable owner2, Button button2) {
    this.owner = owner2;
    this.button = button2;
  }

  public final void run() {
    // Any exception is swallowed, for example the one thrown when instance is null because the
    // activity is gone.
    try {
      ((ProgressBar) RegisterWizardActivity.instance.findViewById(R.id.progressBar)).setVisibility(View.GONE);
      if (this.owner.owner.activity.currentStep == 2) {
        this.button.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
    }
  }
}
