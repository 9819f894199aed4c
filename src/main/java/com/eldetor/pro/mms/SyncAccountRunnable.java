/*
 * Runnable that saves the username, shows a toast warning when the user profile has no Google
 * account, then calls checkSimAndRegister on the InboxActivity instance.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

import com.crittercism.app.Crittercism;

final class SyncAccountRunnable implements Runnable {
	final InboxActivity activity;
    private final String answer;
    SyncAccountRunnable(InboxActivity p1, String answer)
    {
        activity = p1;
        this.answer = answer;
    }

	@Override
    public final void run()
{
		try {
			
		boolean flag;
		// Does nothing when no InboxActivity instance exists. Any exception goes to Crittercism.logHandledException and is
		// not rethrown.
		if (InboxActivity.instance != null)
		{
			AppUtils.saveUsername(InboxActivity.instance);
	        if (!(new UserProfile(InboxActivity.instance)).hasGoogleAccount)
	         Toast.makeText(InboxActivity.instance, R.string.error_no_google_account,
	                            Toast.LENGTH_LONG).show();
	    
		        boolean removeIt = activity.removeIt;
		        
		        // Only an exact "yes" passes false as the first checkSimAndRegister argument; any
		        // other string, even "Yes", passes true, and a null answer throws and is logged.
		        if (answer.equals("yes")) flag = false;
		   	     else flag = true;
		        AppUtils.checkSimAndRegister(flag, InboxActivity.instance, false, true);
		}
		} catch (Exception e) { Crittercism.logHandledException(e); }
	}
}
