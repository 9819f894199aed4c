package com.eldetor.pro.mms;

import com.crittercism.app.a_2;

final class RefreshInboxRunnable implements Runnable {
	final InboxActivity activity;
    RefreshInboxRunnable(InboxActivity p1)
    {
        activity = p1;
    }

	@Override
    public final void run()
{
		try {
			
        // Exceptions are handed to a_2.b and not rethrown.
        activity.refreshInbox();
        
		} catch (Exception except45) { a_2.b(except45); }
    }
}
