/*
 * Handles a dialog button on the Preferences screen whose onClick is empty, so choosing it changes
 * no setting.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class IgnoreDialogListener3 implements DialogInterface.OnClickListener {
  final Preferences preferences;

  IgnoreDialogListener3(Preferences preferences) {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which) {
  }
}
