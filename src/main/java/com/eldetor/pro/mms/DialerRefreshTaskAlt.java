/*
 * Runnable whose run does exactly what DialerRefreshTask does: it calls updateCallUi.
 */
package com.eldetor.pro.mms;

final class DialerRefreshTaskAlt implements Runnable {
  final DialerActivity activity;

  DialerRefreshTaskAlt(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void run() {
    activity.updateCallUi();
  }
}
