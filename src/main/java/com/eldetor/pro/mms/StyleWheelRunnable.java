/*
 * StorageUsageThread posts this when the percentage exceeds 50; it passes two fixed colours to the
 * wheel's b and c, then invalidates the wheel so the change is drawn.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;

import com.todddavies.components.progressbar.ProgressWheel;

final class StyleWheelRunnable implements Runnable {
	final StorageUsageThread owner;
    private final ProgressWheel wheel;
    StyleWheelRunnable(StorageUsageThread storageusagethread, ProgressWheel progresswheel)
    {
        owner = storageusagethread;
        wheel = progresswheel;
    }

	@Override
    public final void run()
{
		wheel.b(Color.rgb(51, 155, 185));
		wheel.c(Color.rgb(200, 200, 200));  
		wheel.a();
		wheel.invalidate();    	    
    }
}
