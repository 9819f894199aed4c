/*
 * Handles the confirming dialog button by writing an empty string under "backgroundimage" in the
 * default shared preferences, using the context held by Preferences.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearBackgroundYesListener implements DialogInterface.OnClickListener {
  final Preferences preferences;

  ClearBackgroundYesListener(Preferences preferences) {
    this.preferences = preferences;
  }

  public final void onClick(DialogInterface dialog, int which) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.preferences.context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("backgroundimage", "");
    // commit writes synchronously, so the cleared value is stored before onClick returns.
    editor.commit();
  }
}
