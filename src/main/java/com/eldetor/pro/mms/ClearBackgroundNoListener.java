/*
 * Handles the negative dialog button: onClick is empty, so the background image preference is left
 * untouched.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class ClearBackgroundNoListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  ClearBackgroundNoListener(Preferences preferences) {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which) {
  }
}
