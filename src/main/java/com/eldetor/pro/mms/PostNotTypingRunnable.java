/*
 * Runnable that schedules SendNotTypingRunnable for the same recipient 9000 ms later and ignores
 * any scheduling error.
 */
package com.eldetor.pro.mms;

import android.os.Handler;

final class PostNotTypingRunnable implements Runnable {
	final InboxActivity activity;
    private final String recipient;
    PostNotTypingRunnable(InboxActivity p1, String s)
    {
        activity = p1;
        recipient = s;
    }

	@Override
    public final void run()
{
		try{
		    // The Handler binds to the calling thread's Looper.
		    new Handler().postDelayed(
		    		new SendNotTypingRunnable(this, recipient),
		            9000);		
		}
		catch (Exception e) { }
    }
}
