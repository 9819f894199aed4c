/*
 * Rates the GSM signal strength into CustomMenuActivity.signalQuality, then updates the signal
 * icon and list. Readings from 10 to 20 are ok and below 10 bad; e.g. 15 gives QUALITY_OK.
 */
package com.eldetor.pro.mms;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {
  final CustomMenuActivity activity;
  /**
   * Last raw GSM reading, which stays 0 until the first callback.
   */
  public int signalStrength = 0;

  @Override
  public void onSignalStrengthsChanged(final SignalStrength signal) {
    super.onSignalStrengthsChanged(signal);
    signalStrength = signal.getGsmSignalStrength();

    // signal strength above 20 counts as QUALITY_GOOD
    if (signalStrength > 20) {
      CustomMenuActivity.signalQuality = "QUALITY_GOOD";
    } else if (signalStrength >= 10 && signalStrength <= 20) {
      CustomMenuActivity.signalQuality = "QUALITY_OK";
    } else if (signalStrength < 10) {
      CustomMenuActivity.signalQuality = "QUALITY_BAD";
    }
    CustomMenuActivity.updateSignalIcon(activity);
    CustomMenuActivity.refreshListView(activity);
  }

  SignalStrengthListener(final CustomMenuActivity a) {
    activity = a;
  }
}
