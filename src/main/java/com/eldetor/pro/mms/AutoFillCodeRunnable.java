/*
 * When the registration wizard is live, this task copies a six-character code from indexes 22 to
 * 27 of the given text into the number field, then submits the wizard as step 2.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

final class AutoFillCodeRunnable implements Runnable {
  private final String number;

  AutoFillCodeRunnable(String number2) {
    this.number = number2;
  }

  public final void run() {
    try {
      // Any exception is swallowed and leaves the wizard as it was, including the
      // StringIndexOutOfBoundsException thrown for text shorter than 28 characters.
      if (RegisterWizardActivity.instance != null) {
        // the code sits at a fixed position in the text
        String code = this.number.substring(22, 28);
        EditText inputNumber = RegisterWizardActivity.instance.findViewById(R.id.editTextNumber);
        inputNumber.setText("");
        inputNumber.append(code);
        // currentStep is set before submitStep so that submitStep runs with the wizard on step 2.
        RegisterWizardActivity.instance.currentStep = 2;
        RegisterWizardActivity.instance.submitStep();
        ((ProgressBar) RegisterWizardActivity.instance.findViewById(R.id.progressBar)).setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }
  }
}
