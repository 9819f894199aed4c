/*
 * Runs on the UI thread after ListPhotoLoaderThread caches a batch of photos. It notifies the
 * adapter and invalidates the list so rows reread the photo cache, calling releaseMediaResources
 * between the steps.
 */
package com.eldetor.pro.mms;

import android.widget.ArrayAdapter;
import android.widget.ListView;

final class PhotoBatchRefreshRunnable implements Runnable
{
	final ListPhotoLoaderThread outer;
	private final ArrayAdapter adapter;
	private final ListView listView;

	PhotoBatchRefreshRunnable(ListPhotoLoaderThread listphotoloaderthread, ArrayAdapter arrayadapter, ListView listview)
	{
		outer = listphotoloaderthread;
		adapter = arrayadapter;
		listView = listview;
	}

	@Override
	public final void run()
	{
		AppUtils.releaseMediaResources();
		adapter.notifyDataSetChanged();
		AppUtils.releaseMediaResources();
		listView.invalidateViews();
		AppUtils.releaseMediaResources();
	}
}
