package com.eldetor.pro.mms;

import com.crittercism.app.a_2;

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
			
        // Exceptions are handed to a_2.b and not rethrown.
        activity.refreshFiltered();
        
		} catch (Exception except37) { a_2.b(except37); }
    }
}
