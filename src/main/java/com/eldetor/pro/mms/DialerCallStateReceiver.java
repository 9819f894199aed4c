/*
 * Routes the dialer's SIP broadcasts by action. "Confirmed" marks the call active, refreshes
 * registration status and redraws the call UI. "Disconnected" ends the call. "Quality" hands the
 * intent and signal image to showCallQuality.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

final class DialerCallStateReceiver extends BroadcastReceiver {
  final DialerActivity activity;

  DialerCallStateReceiver(final DialerActivity a) {
    activity = a;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final ImageView imageView = activity.findViewById(R.id.imageViewSignal);

    final String action = intent.getAction();

    if (action.equals("sipCallStateConfirmed")) {
      activity.callState = CallState.ACTIVE;
      // A failure refreshing registration is ignored so the call UI still updates.
      try {
        activity.updateRegistrationStatus();
      } catch (final Exception ex) {
      }
      activity.updateCallUi();
    } else if (action.equals("sipCallStateDisconnected")) {
      activity.onCallEnded();
    } else if (action.equals("sipCallQuality")) {
      activity.showCallQuality(context, intent, imageView);
    }
  }
}
