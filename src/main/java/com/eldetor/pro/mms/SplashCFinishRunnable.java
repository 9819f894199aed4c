/*
 * Finishes the splash activity, but only while its activity reference is non-null; exceptions are
 * ignored.
 */
package com.eldetor.pro.mms;

final class SplashCFinishRunnable implements Runnable
{
	final SplashCActivity splashActivity;
	
	SplashCFinishRunnable(SplashCActivity splashActivity)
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
				splashActivity.finish();
			}
			catch (Exception e)
			{
			}
		}
	}
}
