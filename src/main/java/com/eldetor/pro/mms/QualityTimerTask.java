/*
 * On each timer tick, runs CustomMenuActivity.runQualityCheck for the activity held by its
 * starter.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class QualityTimerTask extends TimerTask {
  final QualityTimerStarter owner;

  QualityTimerTask(final QualityTimerStarter o) {
    owner = o;
  }

  @Override
  public void run() {
    CustomMenuActivity.runQualityCheck(owner.activity);
  }
}
