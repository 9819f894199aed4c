/*
 * StorageUsageThread posts this runnable to the title view when getTrialInfo returns null, so it
 * hides the title, size and percent labels on the UI thread.
 */
package com.eldetor.pro.mms;

import android.widget.TextView;

final class HideLabelsOnNoStorageRunnable implements Runnable {
	final StorageUsageThread owner;
    private final TextView titleView;
    private final TextView sizeView;
    private final TextView percentView;
    HideLabelsOnNoStorageRunnable(StorageUsageThread storageusagethread, TextView view, TextView view1, TextView view2)
    {
        owner = storageusagethread;
        titleView = view;
        sizeView = view1;
        percentView = view2;
    }

	@Override
    public final void run()
{
        // Visibility 4 is View.INVISIBLE, so each label keeps its layout space and does not
        // collapse.
        titleView.setVisibility(4);
        sizeView.setVisibility(4);    		
        percentView.setVisibility(4);
    }
}
