package com.eldetor.pro.mms;

import android.widget.Toast;

final class UpdateRunnable implements Runnable {
  final Preferences preferences;

  UpdateRunnable(Preferences preferences) {
    this.preferences = preferences;
  }

  /**
   * Checks for an update; the no-new-version toast appears only while InboxActivity.updateVersion
   * is null.
   */
  public final void run() {
    AppUtils.checkForUpdate(this.preferences.context, Boolean.valueOf(true));
    if (InboxActivity.updateVersion == null) {
      Toast.makeText(this.preferences.getBaseContext(), R.string.No_New_Version, Toast.LENGTH_LONG).show();
    }
  }
}
