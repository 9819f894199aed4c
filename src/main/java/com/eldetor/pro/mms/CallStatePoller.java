/*
 * Polls the native SIP invite state and mirrors it into DialerActivity. A disconnect ends the
 * call, and a confirmed state marks the call active. The in-call handling runs while the static
 * inCallHandled flag is false and the device reports a call.
 */
package com.eldetor.pro.mms;

import android.content.Context;

import org.pjsip.pjsua.pjsip_inv_state;

final class CallStatePoller implements Runnable {
  final DialerActivity activity;
  private final Context context;

  CallStatePoller(final DialerActivity a, final Context c) {
    activity = a;
    context = c;
  }

  @Override
  public void run() {
    final pjsip_inv_state callState = NativeService.getCurrentSipState();

    // The NULL and DISCONNECTED states both stop polling; only the other states repost this
    // runnable.
    if (callState == pjsip_inv_state.PJSIP_INV_STATE_NULL) {

    } else if (callState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      activity.onCallEnded();
    } else {
      if (callState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
        // This check keeps updateCallUi from rerunning every 200 ms while the call stays
        // confirmed.
        if (activity.callState != CallState.ACTIVE) {
          activity.callState = CallState.ACTIVE;
          activity.updateCallUi();
        }
      }

      if (!DialerActivity.inCallHandled && AppUtils.isInCall(context)) {
        activity.handleInCall();
      }

      // poll again in 200 ms
      activity.handler.postDelayed(this, 200L);
    }
  }
}
