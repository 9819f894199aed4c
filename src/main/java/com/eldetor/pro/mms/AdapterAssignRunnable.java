/*
 * Posted by MessageListLoader to the UI thread, it attaches the new CallLogAdapter to the list
 * view.
 */
package com.eldetor.pro.mms;

import android.widget.ArrayAdapter;
import android.widget.ListView;

final class AdapterAssignRunnable
	implements Runnable
{
	final MessageListLoader outer;
	private final ListView listView;
	private final ArrayAdapter adapter;

	AdapterAssignRunnable(MessageListLoader messagelistloader, ListView listview, ArrayAdapter arrayadapter)
	{
		outer = messagelistloader;
		adapter = arrayadapter;
		listView = listview;
	}

	@Override
	public final void run()
	{
		listView.setAdapter(adapter);
		// Wakes one thread waiting on MessageStore.lock, such as a photo loader, but only when the
		// owning store flags listChanged.
		synchronized (MessageStore.lock)
		{
			if (outer.outer.listChanged)
			{
				MessageStore.lock.notify();
			}
		}
	}
}
