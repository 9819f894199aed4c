/*
 * Runnable that calls the held activity's refreshFiltered when run, so the filtered reload can be
 * posted or scheduled as one task.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;

final class ReloadInboxRunnable implements Runnable {
	final InboxActivity activity;
    ReloadInboxRunnable(InboxActivity p1)
    {
        activity = p1;
    }

	@Override
    public final void run()
{
		try {
			
        // Exceptions are handed to Crittercism.logHandledException and not rethrown.
        activity.refreshFiltered();
        
		} catch (Exception e) { Crittercism.logHandledException(e); }
    }
}
