package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.pjsip.pjsua.pjsip_inv_state;

final class IncomingCallDialerReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		try
		{
			Log.v("HoudiniMMS", "Trying to display a dialer");

			// Launch dialer activity
			Intent onNotificationIntent = new Intent(NativeService.context, DialerActivity.class);
			// Set action
			String activeAction = "";

			// Get current state of sip thread
			pjsip_inv_state currentInviteState = NativeService.getCurrentSipState();

			// Check for incoming calls
			if (currentInviteState == pjsip_inv_state.PJSIP_INV_STATE_INCOMING)
			{
				activeAction = "incoming";
			}
			else
			{
				if (currentInviteState == pjsip_inv_state.PJSIP_INV_STATE_CALLING)
				{
					activeAction = "call";
				}
			}

			onNotificationIntent.setAction(activeAction);
			// Start in a new task and bring an existing instance to the front
			onNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			onNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Start activity with parameters passed inside intent
			NativeService.context.startActivity(onNotificationIntent);
		}
		catch(Exception e)
		{
			Log.e("HoudiniMMS", "Unable to display a dialer", e);
		}
	}
}
