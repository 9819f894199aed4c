/*
 * Reacts to SIP audio call events for IncomingCallReceiver. Ringing and ringback each show a long
 * toast through the context captured at construction. An established call stops the receiver's
 * ringtone once the default handler has run, and only if a ringtone is set. Ended, busy and
 * ready-to-call events only defer to the SipAudioCall.Listener defaults.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;
import android.widget.Toast;

final class IncomingCallListener extends SipAudioCall.Listener
{
  IncomingCallListener(IncomingCallReceiver inner, Context context)
  {
    super();
    this.receiver = inner;
    this.context = context;
  }

  public final void onRinging(SipAudioCall call, SipProfile caller)
  {
    Toast.makeText(context, "ZVONI COVECE, ZVONI!!!", Toast.LENGTH_LONG).show();

    super.onRinging(call, caller);
  }

  public final void onRingingBack(SipAudioCall call)
  {
    Toast.makeText(context, "RINGBACKUJE, RINGBACKUJE!!!", Toast.LENGTH_LONG).show();

    super.onRingingBack(call);
  }

  public final void onCallEnded(SipAudioCall call)
  {
    super.onCallEnded(call);
  }

  public final void onCallBusy(SipAudioCall call)
  {
    super.onCallBusy(call);
  }

  public final void onCallEstablished(SipAudioCall call)
  {
    super.onCallEstablished(call);

    if (receiver.ringtone != null)
    {
      receiver.ringtone.stop();
    }
  }

  public final void onReadyToCall(SipAudioCall call)
  {
    super.onReadyToCall(call);
  }
  final IncomingCallReceiver receiver;private final Context context;
}
