/*
 * StorageUsageThread posts this when trial counters exist, so it removes the title from the layout
 * and shows the size and percent labels.
 */
package com.eldetor.pro.mms;

import android.widget.TextView;

final class ShowStorageLabelsRunnable implements Runnable {
	final StorageUsageThread owner;
    private final TextView titleView;
    private final TextView sizeView;
    private final TextView percentView;
    ShowStorageLabelsRunnable(StorageUsageThread storageusagethread, TextView view, TextView view1, TextView view2)
    {
        owner = storageusagethread;
        titleView = view;
        sizeView = view1;
        percentView = view2;
    }

	@Override
    public final void run()
{
        // 8 is View.GONE, so the title gives up its space; 0 is View.VISIBLE.
        titleView.setVisibility(8);
        sizeView.setVisibility(0);
        percentView.setVisibility(0);
    }
}
