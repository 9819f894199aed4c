/*
 * Handles a click that asks the user, through the system ACTION_CHANGE_DEFAULT dialog, to make
 * this app the default SMS app. The stored "automaticimportdone" preference picks the path: when
 * it is true the splash activity's activity is finished and the dialog is started without a
 * result; when it is false the dialog is started for result with request code 333, so the answer
 * comes back to the splash activity.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

final class DefaultSmsAppClickListener implements View.OnClickListener
{
	final SplashDActivity splashActivity;
	
	DefaultSmsAppClickListener(SplashDActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (splashActivity.activity != null)
		{
			try
			{
				// Check whether the automatic import has been done.
				final Boolean importDone = PreferenceManager.getDefaultSharedPreferences(InboxActivity.context).getBoolean("automaticimportdone", false);
				// Exit activity.
				if(importDone)
				{
					splashActivity.activity.finish();
				}
				// Cleared on every click that passes the null check, whichever path follows.
				splashActivity.isAlertVisible = false;
				
				final String myPackageName = splashActivity.getPackageName();
				final Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);

				if(importDone)
				{
					splashActivity.startActivity(intent);
				}
				else
				{
					splashActivity.startActivityForResult(intent, 333);
				}
			}
			catch (Exception e)
			{
				e.toString();
			} 
		}
	}
}
