/*
 * Handles a wizard dialog button whose onClick is empty, so clicking it changes no wizard state.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  final RegisterWizardActivity activity;

  DismissListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
  }
}
