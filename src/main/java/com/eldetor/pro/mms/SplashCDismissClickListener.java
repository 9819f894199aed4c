/*
 * Click handler that finishes the splash activity's activity reference and then sets it to null,
 * so a second click finds null and does nothing.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class SplashCDismissClickListener implements View.OnClickListener
{
	final SplashCActivity splashActivity;
	
	SplashCDismissClickListener(SplashCActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void onClick(View v)
	{
		try
		{
			if (splashActivity.activity != null)
			{
				splashActivity.activity.finish();
				splashActivity.activity = null;
			}
		}
		catch (Exception e)
		{
		}
	}
}
