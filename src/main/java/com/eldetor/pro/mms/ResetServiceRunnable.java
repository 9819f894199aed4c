package com.eldetor.pro.mms;

final class ResetServiceRunnable implements Runnable
{	
	@Override
	public final void run()
	{
		// The flag is cleared before fetching, so a failing fetchSipConfig still leaves it
		// cleared.
		try
		{
			// Clear the reset flag
			NativeService.getSendQueue().resetPending = false;
			// Get fresh realm
			ContactResolver.fetchSipConfig();
		}
		catch(Exception e)
		{}
	}
}
