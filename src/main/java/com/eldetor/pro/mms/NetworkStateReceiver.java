/*
 * A broadcast receiver that, for any intent it gets, calls updateTypingIndicator(false) on
 * HoudiniMmsActivity and ignores any error from that call.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkStateReceiver extends BroadcastReceiver
{
	final HoudiniMmsActivity activity;
	
	NetworkStateReceiver(HoudiniMmsActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onReceive(Context paramContext, Intent paramIntent)
	{
		try
		{
			this.activity.updateTypingIndicator(Boolean.valueOf(false));
			return;
		}
		catch (Exception localException)
		{
		}
	}
}
