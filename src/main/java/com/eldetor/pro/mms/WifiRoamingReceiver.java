/*
 * When SIP is enabled, reads the registration status on each broadcast. When registered with media
 * ready, it shows the roaming-on string during an active call, otherwise a roaming-off notice that
 * RoamingToastTimer keeps on screen. It then refreshes the dialer's registration display.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class WifiRoamingReceiver extends BroadcastReceiver {
  final DialerActivity activity;

  WifiRoamingReceiver(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {

    if (NativeService.sipEnabled) {
      // Falls back to "Not Registered" if the SIP thread cannot report, which suppresses both
      // toasts.
      String regStatusText = "Not Registered";
      try {
        regStatusText = NativeService.getPjThread().getRegStatusString();
      } catch (final Exception ex) {
      }

      // During an active call the roaming-off branch is skipped, even when the roaming-on toast is
      // not shown.
      if (NativeService.callActive && NativeService.mediaReady) {
        if (regStatusText == "Registered") {
          Toast.makeText(DialerActivity.instance,
              R.string.WiFi_Roaming_turn_on,
              Toast.LENGTH_SHORT).show();
        }
      } else if (regStatusText == "Registered" && NativeService.mediaReady) {
        try {
          String txt = "WI-FI Roaming is now OFF. Please assure that regular cell operation is functioning again.";
          final Toast toast = Toast.makeText(DialerActivity.instance, txt, Toast.LENGTH_SHORT);
          toast.show();

          // keep showing the toast for a while
          new RoamingToastTimer(this, toast).start();
        } catch (final Exception ex) {
        }
      }

      // Runs for every broadcast while SIP is enabled, whether or not a toast was shown.
      activity.updateRegistrationStatus();
    }
  }
}
