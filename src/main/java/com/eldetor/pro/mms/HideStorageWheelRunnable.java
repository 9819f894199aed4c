/*
 * StorageUsageThread posts this to the wheel when hasActiveSubscription returns 0, so it hides the
 * wheel on the UI thread.
 */
package com.eldetor.pro.mms;

import com.todddavies.components.progressbar.ProgressWheel;

final class HideStorageWheelRunnable implements Runnable {
	final StorageUsageThread owner;
    private final ProgressWheel wheel;
    HideStorageWheelRunnable(StorageUsageThread storageusagethread, ProgressWheel progresswheel)
    {
        owner = storageusagethread;
        wheel = progresswheel;
    }

	@Override
    public final void run()
{
        // 4 is View.INVISIBLE, so the wheel keeps its space.
        wheel.setVisibility(4);	
    }
}
