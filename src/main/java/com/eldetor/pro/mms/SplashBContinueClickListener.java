/*
 * Click handler that starts SplashDActivity, then finishes the splash activity's activity
 * reference and clears isVisible if that reference is set. The next screen is started even when
 * the reference is null, and exceptions are ignored.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.view.View;

final class SplashBContinueClickListener implements android.view.View.OnClickListener
{
	final SplashBActivity splashActivity;
	
	SplashBContinueClickListener(SplashBActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void onClick(View v)
	{
		try
		{
			// Start the next splash activity
			Intent _Intent = new Intent(splashActivity.getBaseContext(), SplashDActivity.class);
			splashActivity.startActivity(_Intent);

			if (splashActivity.activity != null)
			{
				splashActivity.activity.finish();
				splashActivity.isVisible = false;
			}
		}
		catch (Exception e)
		{
		}
	}
}
