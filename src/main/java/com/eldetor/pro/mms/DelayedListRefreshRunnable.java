/*
 * Runnable that, when run, schedules a ListRefreshRunnable for 200 ms later and forwards the
 * context, list view, inflater and query unchanged; ListRefreshRunnable does the actual reload.
 */
package com.eldetor.pro.mms;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ListView;

final class DelayedListRefreshRunnable implements Runnable {
	final InboxActivity activity;
    private final InboxActivity context;
    private final ListView listView;
    private final LayoutInflater inflater;
    private final String query;
    DelayedListRefreshRunnable(InboxActivity p1, InboxActivity context, ListView listView, LayoutInflater inflater, String query)
    {
        activity = p1;
        this.context = context;
        this.listView = listView;
        this.inflater = inflater;
        this.query = query;
    }

	@Override
    public final void run()
{
    // new Handler() binds to the Looper of the thread calling run, so run must be called on a
    // thread with a Looper, such as the UI thread.
    new Handler().postDelayed(
            new ListRefreshRunnable(
            	this, context,
            	listView, inflater, query), 200);        
    }
}
