package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;

/**
 * Holds one exception and passes it to Crittercism.logHandledException when run.
 */
final class ExceptionReportRunnable implements Runnable
{
	private final Exception e;
	
	ExceptionReportRunnable(Exception e)
	{
		this.e = e;
	}
	
	@Override
	public final void run()
	{
		Crittercism.logHandledException(e);
	}
}
