package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class RemoveOptionClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    private final String target;
    RemoveOptionClickListener(InboxActivity p1, String target)
    {
        activity = p1;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
       // Same call as the enable option but with the second flag false. The third argument is true
       // only in filterMode 1.
       MessageStore ms = new MessageStore(activity.getBaseContext());
       ms.deleteThreadMessages(target, false, (activity.filterMode == 1));

        activity.refreshInbox();        

    }
}
