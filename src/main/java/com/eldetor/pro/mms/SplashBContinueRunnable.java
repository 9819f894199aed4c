/*
 * When splashActivity.activity is non-null, starts SplashDActivity and finishes the splash
 * activity itself. Exceptions are ignored, and with a null reference nothing happens.
 */
package com.eldetor.pro.mms;

import android.content.Intent;

final class SplashBContinueRunnable implements Runnable
{
	final SplashBActivity splashActivity;
	
	SplashBContinueRunnable(SplashBActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void run()
	{
		if (splashActivity.activity != null)
		{
			try
			{
				// Start the next splash activity
				Intent _Intent = new Intent(splashActivity.getBaseContext(), SplashDActivity.class);
				splashActivity.startActivity(_Intent);
				splashActivity.finish();
			}
			catch (Exception e)
			{
			}
		}
	}
}
