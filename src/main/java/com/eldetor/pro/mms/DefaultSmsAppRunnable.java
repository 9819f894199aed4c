/*
 * Runnable form of the default SMS app request. When splashActivity.activity is non-null it reads
 * "automaticimportdone"; if that is true it finishes the splash activity and opens the
 * ACTION_CHANGE_DEFAULT dialog, and if not it opens the dialog for result with request code 333.
 * Unlike DefaultSmsAppClickListener it finishes splashActivity itself, leaves isAlertVisible alone
 * and discards any exception.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

final class DefaultSmsAppRunnable implements Runnable
{
	final SplashDActivity splashActivity;
	
	DefaultSmsAppRunnable(SplashDActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void run()
	{
		Activity contextActivity = splashActivity.activity;
		try
		{
			if (contextActivity != null)
			{	
				// Check whether the automatic import has been done.
				final Boolean importDone = PreferenceManager.getDefaultSharedPreferences(InboxActivity.context).getBoolean("automaticimportdone", false);
				// Exit activity.
				if(importDone)
				{
					splashActivity.finish();
				}
				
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
		}
		catch (Exception e)
		{
		}
	}
}
