/*
 * Closes whichever ProviderOtherActivity is stored in the static activeInstance, not the activity
 * given to the constructor, and does nothing when none is active.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class CancelProviderListener implements View.OnClickListener {
  final ProviderOtherActivity activity;

  CancelProviderListener(ProviderOtherActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    if (ProviderOtherActivity.activeInstance != null) {
      ProviderOtherActivity.activeInstance.finish();
    }
  }
}
