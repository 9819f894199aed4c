/*
 * Second stage of DelayedListRefreshRunnable: it reloads the conversation list into the given
 * ListView through MessageStore.refreshThreadView, passing the stored query as the fourth argument
 * and an empty string as the fifth.
 */
package com.eldetor.pro.mms;

import android.view.LayoutInflater;
import android.widget.ListView;

import com.crittercism.app.Crittercism;

final class ListRefreshRunnable implements Runnable {
	final DelayedListRefreshRunnable owner;
    private final InboxActivity context;
    private final ListView listView;
    private final LayoutInflater inflater;
    private final String query;
    ListRefreshRunnable(DelayedListRefreshRunnable owner, InboxActivity context, ListView listView, LayoutInflater inflater, String query)
    {
        this.owner = owner;
        this.context = context;
        this.listView = listView;
        this.inflater = inflater;
        this.query = query;
    }

	@Override
    public final void run()
{
	
		// Exceptions are reported to Crittercism and not rethrown, so a failed refresh does not
		// escape into the Handler's looper.
		try {
            new MessageStore(context).refreshThreadView(
                context, listView, inflater, query, "");
        } catch (Exception e) { Crittercism.logHandledException(e); }		
    }
}
