/*
 * Dialog click handler that calls deleteThreadMessages on one target key with true, then refreshes
 * the inbox.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class EnableOptionClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    private final String target;
    EnableOptionClickListener(InboxActivity p1, String target)
    {
        activity = p1;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
       MessageStore ms = new MessageStore(activity.getBaseContext());
       // The third argument is true only while filterMode is 1; the target is passed as given,
       // even when it is null.
       ms.deleteThreadMessages(target, true, (activity.filterMode == 1));
       activity.refreshInbox();        
      
    }
}
