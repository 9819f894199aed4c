/*
 * Loads call-log rows from MessageStore, adds phonebook matches for a search query, wraps the list
 * in a CallLogAdapter, and posts AdapterAssignRunnable to show it on the UI thread. It then starts
 * a ListPhotoLoaderThread if none is recorded, and that thread fills the photo cache the adapter
 * reads. run only forwards the stored fields to loadMessages, which is synchronized on this
 * instance.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

final class MessageListLoader
	implements Runnable
{
	final MessageStore outer;
	private final boolean showCounts;
	private final Context context;
	private final int position;
	private final String filter;
	private final ListView listView;
	private final LayoutInflater inflater;
	private final String query;
	private final int limit;

	MessageListLoader(MessageStore messagestore, Context context1, ListView listview, LayoutInflater layoutinflater, boolean flag, String s, String s1, int i)
	{
		outer = messagestore;
		context = context1;
		listView = listview;
		inflater = layoutinflater;
		showCounts = flag;
		filter = s;
		query = s1;
		position = -1;
		limit = i;
	}

	@Override
	public final void run()
	{
		loadMessages(context, listView, inflater, showCounts, filter, query);
	}

	private synchronized void loadMessages(Context context1, ListView listview, LayoutInflater layoutinflater, boolean flag, String s, String s1)
	{
		ArrayList arraylist = outer.loadCallLog(context1, limit, flag, s, s1);
		// Runs only for a non-blank query. Recipients already listed go into hashset so
		// searchPhonebookForCall can leave them out. position is always -1.
		if (s1 != null && s1.trim().length() > 0)
		{
			// add search matches whose recipients are not listed yet
			HashSet hashset = new HashSet();
			for (ContentValues contentvalues : (ArrayList<ContentValues>)arraylist)
			{
				hashset.add(contentvalues.getAsString("recipient"));
			}
			arraylist.addAll(outer.searchPhonebookForCall(s1, hashset, position));
		}
		PreferenceManager.getDefaultSharedPreferences(context1).getBoolean("nicemode", false);
		// One list serves as both the adapter's base list and its row list, which
		// CallLogAdapter.getView relies on. The cast below needs an Activity context.
		CallLogAdapter calllogadapter = new CallLogAdapter(this, context1, arraylist, layoutinflater, arraylist, flag, s1, context1);
		((Activity)context1).runOnUiThread(new AdapterAssignRunnable(this, listview, calllogadapter));
		// Among callers that lock MessageStore.class, checking and starting here keeps two loaders
		// from both seeing null and starting two threads. loading is cleared before start so the
		// new thread's loop runs and does not exit at once.
		synchronized (MessageStore.class)
		{
			if (MessageStore.loaderThread == null)
			{
				MessageStore.loaderThread = new ListPhotoLoaderThread(this, context1, calllogadapter, listview);
				MessageStore.loading = false;
				MessageStore.loaderThread.start();
			}
		}
	}
}
