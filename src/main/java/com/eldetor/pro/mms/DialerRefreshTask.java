/*
 * Runnable wrapper that redraws the dialer's call screen through updateCallUi.
 */
package com.eldetor.pro.mms;

final class DialerRefreshTask implements Runnable {
  final DialerActivity activity;

  DialerRefreshTask(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void run() {
    activity.updateCallUi();
  }
}
