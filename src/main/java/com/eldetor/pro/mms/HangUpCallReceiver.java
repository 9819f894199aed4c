/*
 * On any broadcast it receives, hangs up the call through NativeService.getPjThread(), unregisters
 * itself from the stored context, then calls AppUtils.gogogoMakeStreets. An exception silently
 * skips the remaining steps.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HangUpCallReceiver extends BroadcastReceiver
{
	private final Context context;
	
	HangUpCallReceiver(Context _context)
	{
		super();
		context = _context;
	}
	
	@Override
	public final void onReceive(Context receiverContext, Intent intent)
	{
		try
		{
			NativeService.getPjThread().hungUpCall();
			context.unregisterReceiver(this);
			AppUtils.gogogoMakeStreets();
		}
		catch (Exception e)
		{
		};
	}
}
