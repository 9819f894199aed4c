/*
 * Forwards a tap on a dialer list item to DialerActivity.selectItem with its position; the view
 * and row id go unused.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;

final class DialerItemClickListener implements AdapterView.OnItemClickListener {
  final DialerActivity activity;

  DialerItemClickListener(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position,
      final long id) {
    activity.selectItem(position);
  }
}
