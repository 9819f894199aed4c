package com.eldetor.pro.mms;

/**
 * Holds one exception and passes it to a_2.b when run.
 */
final class ExceptionReportRunnable8 implements Runnable
{
	private final Exception e;
	
	ExceptionReportRunnable8(Exception e)
	{
		this.e = e;
	}
	
	@Override
	public final void run()
	{
		com.crittercism.app.a_2.b(e);
	}
}
