/*
 * Dialog click handler that marks a conversation read through MessageStore, cancels the app
 * notification with id 255, then refreshes the inbox list.
 */
package com.eldetor.pro.mms;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class ClearNotificationClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    private final String target;
    ClearNotificationClickListener(InboxActivity p1, String target)
    {
        activity = p1;
        this.target = target;
    }

	@Override
    public final void onClick(DialogInterface dialog, int which)
{
        MessageStore ms = new MessageStore(activity.getBaseContext());
        
        // A null target falls back to the "***" key, which is the same key the enable-all and
        // disable-all listeners pass.
        if (target != null) {
        ms.markThreadRead(target);
        } else {
        	ms.markThreadRead("***");
        }
		
		NotificationManager mNotificationManager = 
			    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failure while cancelling is ignored, so the inbox refresh below still runs.
		try { mNotificationManager.cancel(255); } catch (Exception xyr) { }
		
		activity.refreshInbox();
		
    }
}
