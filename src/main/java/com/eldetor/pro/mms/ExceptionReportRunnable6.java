package com.eldetor.pro.mms;

/**
 * Holds one exception and passes it to a_2.b when run.
 */
final class ExceptionReportRunnable6 implements Runnable
{
	private final Exception e;
	
	ExceptionReportRunnable6(Exception e)
	{
		this.e = e;
	}
	
	@Override
	public final void run()
	{
		com.crittercism.app.a_2.b(e);
	}
}
