/*
 * Nine-second countdown that reshows the given toast every second and once more at the end,
 * keeping a short toast on screen.
 */
package com.eldetor.pro.mms;

import android.os.CountDownTimer;
import android.widget.Toast;

final class RoamingToastTimer extends CountDownTimer {
  final WifiRoamingReceiver owner;
  private final Toast toast;

  RoamingToastTimer(final WifiRoamingReceiver o, final Toast t) {
    super(9000, 1000);
    owner = o;
    toast = t;
  }

  @Override
  public void onTick(final long remainingMilliseconds) {
    toast.show();
  }

  @Override
  public void onFinish() {
    toast.show();
  }
}
