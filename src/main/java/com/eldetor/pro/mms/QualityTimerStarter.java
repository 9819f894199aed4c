/*
 * Restarts the shared static quality timer. Any existing timer is cancelled first so only one
 * runs. The new timer fires QualityTimerTask at once and then every pollIntervalMs. Scheduling
 * errors are swallowed.
 */
package com.eldetor.pro.mms;

import java.util.Timer;

final class QualityTimerStarter implements Runnable {
  final CustomMenuActivity activity;

  QualityTimerStarter(final CustomMenuActivity a) {
    activity = a;
  }

  @Override
  public void run() {
    try {
      if (CustomMenuActivity.signalTimer != null) {
        CustomMenuActivity.signalTimer.cancel();
        CustomMenuActivity.signalTimer = null;
      }

      CustomMenuActivity.signalTimer = new Timer();
      CustomMenuActivity.signalTimer.scheduleAtFixedRate(new QualityTimerTask(this), 0,
          CustomMenuActivity.pollIntervalMs);
    } catch (Exception ex) {

    }
  }
}
