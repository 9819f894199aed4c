/*
 * Dialog click handler that calls deleteThreadMessages on the "***" key with false, then refreshes
 * the inbox.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class DisableAllClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    DisableAllClickListener(InboxActivity p1)
    {
        activity = p1;
    }

	@Override
    public final void onClick(DialogInterface d, int which)
{
        MessageStore ms = new MessageStore(activity.getBaseContext());
        // The third argument is true only while the activity's filterMode is 1.
        ms.deleteThreadMessages("***", false, (activity.filterMode == 1));
        activity.refreshInbox();        
    }
}
