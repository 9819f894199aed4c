/*
 * Posted to the UI thread to replace the list's adapter with a rebuilt one while keeping the
 * scroll position. It also records the adapter in MessageStore.listAdapter, which
 * SharedListRefreshRunnable refreshes after photos load.
 */
package com.eldetor.pro.mms;

import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class ReloadAdapterSwapRunnable implements Runnable
{
	final ConversationReloadRunnable outer;
	private final ListView listView;
	private final ArrayAdapter adapter;

	ReloadAdapterSwapRunnable(ConversationReloadRunnable conversationreloadrunnable, ListView listview, ArrayAdapter arrayadapter)
	{
		outer = conversationreloadrunnable;
		adapter = arrayadapter;
		listView = listview;
	}

	@Override
	public final void run()
	{
		// keep the scroll position while swapping the adapter
		Parcelable parcelable = listView.onSaveInstanceState();
		listView.setAdapter(adapter);
		listView.onRestoreInstanceState(parcelable);
		MessageStore.listAdapter = adapter;
		System.gc();
		// Wakes one thread waiting on MessageStore.lock, such as ContactPhotoLoader, only when the
		// owner flags listChanged.
		synchronized (MessageStore.lock)
		{
			if (outer.owner.listChanged)
			{
				MessageStore.lock.notify();
			}
		}
	}
}
