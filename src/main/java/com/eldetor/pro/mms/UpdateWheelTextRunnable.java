/*
 * StorageUsageThread posts this with the clamped first count and the angle it computed; it passes
 * a megabyte label and the angle to the wheel's a overloads, then redraws.
 */
package com.eldetor.pro.mms;

import com.todddavies.components.progressbar.ProgressWheel;

final class UpdateWheelTextRunnable implements Runnable {
	final StorageUsageThread owner;
    private final ProgressWheel wheel;
    private final long bytes;
    private final int percent;
    UpdateWheelTextRunnable(StorageUsageThread storageusagethread, ProgressWheel progresswheel, long cc, int nc)
    {
        owner = storageusagethread;
        wheel = progresswheel;
        bytes = cc;
        percent = nc;
    }

	@Override
    public final void run()
{
		// Two integer divisions by 1024 truncate, so 5,767,168 gives 5, then a line break and MB.
		wheel.a(bytes/1024/1024+"\nMB");
		wheel.a(percent);
        wheel.invalidate();	
    }
}
