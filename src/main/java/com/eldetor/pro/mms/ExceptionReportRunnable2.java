package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;

/**
 * Holds one exception and passes it to Crittercism.logHandledException when run.
 */
final class ExceptionReportRunnable2 implements Runnable
{
	private final Exception e;
	
	ExceptionReportRunnable2(Exception e)
	{
		this.e = e;
	}
	
	@Override
	public final void run()
	{
		Crittercism.logHandledException(e);
	}
}
