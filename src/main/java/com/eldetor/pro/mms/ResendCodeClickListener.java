/*
 * Resends the validation SMS. It shows the progress bar, moves the wizard one step forward, hides
 * the back button and runs SendValidationRunnable on a new thread. After the wait, that runnable
 * makes the same button visible again.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

final class ResendCodeClickListener implements DialogInterface.OnClickListener {
  final RegisterWizardActivity activity;

  ResendCodeClickListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    ((ProgressBar) RegisterWizardActivity.instance.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
    this.activity.currentStep++;
    // currentStep wraps around: starting from step 2, the increment gives 3, which is reset to
    // restartStep.
    if (this.activity.currentStep > 2) {
      this.activity.currentStep = this.activity.restartStep;
    }
    this.activity.showStep();
    Button prevButton = RegisterWizardActivity.instance.findViewById(R.id.buttonPrev);
    RegisterWizardActivity.instance.findViewById(R.id.buttonNext);
    prevButton.setVisibility(View.INVISIBLE);
    // The send and the wait run off the UI thread, and results come back through runOnUiThread.
    new Thread(new SendValidationRunnable(this, prevButton)).start();
  }
}
