/*
 * Re-shows one toast on every one-second tick and once more at the end, keeping a short toast on
 * screen for about nine seconds.
 */
package com.eldetor.pro.mms;

import android.os.CountDownTimer;
import android.widget.Toast;

final class NumberpadRoamingToastTimer extends CountDownTimer {
   final NumberpadWifiRoamingReceiver receiver;
   private final Toast toast;

   NumberpadRoamingToastTimer(NumberpadWifiRoamingReceiver receiver, Toast toast) {
      // 9000 ms in total at 1000 ms intervals gives roughly nine onTick calls plus onFinish.
      super(9000L, 1000L);
      this.receiver = receiver;
      this.toast = toast;
   }

   public final void onTick(long millisUntilFinished) {
      this.toast.show();
   }

   public final void onFinish() {
      this.toast.show();
   }
}
