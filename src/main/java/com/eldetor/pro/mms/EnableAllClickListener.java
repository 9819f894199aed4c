/*
 * Dialog click handler that calls deleteThreadMessages on the "***" key with true, then refreshes
 * the inbox.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class EnableAllClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    EnableAllClickListener(InboxActivity p1)
    {
        activity = p1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	MessageStore ms = new MessageStore(activity.getBaseContext());
        // The third argument is true only while the activity's filterMode is 1.
        ms.deleteThreadMessages("***", true, (activity.filterMode == 1));	        
        activity.refreshInbox();
    }
}
