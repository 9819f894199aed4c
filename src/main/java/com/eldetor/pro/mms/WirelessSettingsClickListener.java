/*
 * OK-button handler for the ErrorMessageRunnable alert: when that runnable's openSettings flag is
 * true it opens the system wireless settings screen. Otherwise the click does nothing.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsClickListener implements android.content.DialogInterface.OnClickListener
{
	final ErrorMessageRunnable runnable;
	
	WirelessSettingsClickListener(ErrorMessageRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// Open wireless settings
		if(runnable.openSettings == true)
		{
			Intent viewIntent = new Intent("android.settings.WIRELESS_SETTINGS");
			// NEW_TASK is required because the screen is started through MmsSender.appContext
			// rather than from an Activity.
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MmsSender.appContext.startActivity(viewIntent);
		}
	}
}
