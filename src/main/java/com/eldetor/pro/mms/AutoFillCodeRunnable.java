package com.eldetor.pro.mms;

import android.widget.EditText;
import android.widget.ProgressBar;

final class AutoFillCodeRunnable implements Runnable {
  private final String number;

  AutoFillCodeRunnable(String number2) {
    this.number = number2;
  }

  /**
   * Copies the six characters at index 22 to 27 of the text into the number field and advances to
   * step 2.
   */
  public final void run() {
    try {
      if (RegisterWizardActivity.activeInstance != null) {
        // the code sits at a fixed position in the text
        String code = this.number.substring(22, 28);
        EditText inputNumber = (EditText) RegisterWizardActivity.activeInstance.findViewById(R.id.editTextNumber);
        inputNumber.setText("");
        inputNumber.append(code);
        RegisterWizardActivity.activeInstance.currentStep = 2;
        RegisterWizardActivity.access$2800(RegisterWizardActivity.activeInstance);
        ((ProgressBar) RegisterWizardActivity.activeInstance.findViewById(R.id.progressBar)).setVisibility(8);
      }
    } catch (Exception e) {
    }
  }
}
