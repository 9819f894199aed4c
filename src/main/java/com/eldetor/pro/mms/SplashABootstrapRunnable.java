package com.eldetor.pro.mms;

final class SplashABootstrapRunnable implements Runnable
{
	final SplashAActivity splashActivity;
	
	SplashABootstrapRunnable(SplashAActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}
	
	@Override
	public final void run()
	{
		// The static SplashAActivity.activeInstance hosts the EULA check, not the splashActivity field.
		AppUtils.showEulaIfNeeded(SplashAActivity.activeInstance);
	}
}
