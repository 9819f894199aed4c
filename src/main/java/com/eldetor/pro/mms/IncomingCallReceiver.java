package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Rings for an incoming call of the platform SIP stack (android.net.sip); IncomingCallListener
 * stops the ringtone once the call is established.
 */
final class IncomingCallReceiver extends BroadcastReceiver
{
	Ringtone ringtone = null;

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null)
		{
			ringtone.play();
		}
	}
}
