/*
 * Toggles the dialer's collapsible panel: VISIBLE switches to GONE, and any other state, including
 * INVISIBLE, switches to VISIBLE.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class DialerToggleClickListener implements View.OnClickListener {
  final DialerActivity activity;

  DialerToggleClickListener(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void onClick(final View v) {
    if (activity.collapsiblePanel.getVisibility() == View.VISIBLE) {
      activity.collapsiblePanel.setVisibility(View.GONE);
    } else {
      activity.collapsiblePanel.setVisibility(View.VISIBLE);
    }
  }
}
