/*
 * Posted to the UI thread by ContactPhotoLoader. It refreshes whatever adapter
 * MessageStore.listAdapter holds, ignoring any exception, then invalidates the list view so rows
 * reread the photo cache.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class SharedListRefreshRunnable implements Runnable
{
	final ContactPhotoLoader outer;
	private final ListView listView;

	SharedListRefreshRunnable(ContactPhotoLoader contactphotoloader, ListView listview)
	{
		outer = contactphotoloader;
		listView = listview;
	}

	@Override
	public final void run()
	{
		AppUtils.releaseMediaResources();
		if (MessageStore.listAdapter != null)
		{
			try
			{
				MessageStore.listAdapter.notifyDataSetChanged();
			}
			catch (Exception exception) { }
		}
		AppUtils.releaseMediaResources();
		listView.invalidateViews();
		AppUtils.releaseMediaResources();
	}
}
