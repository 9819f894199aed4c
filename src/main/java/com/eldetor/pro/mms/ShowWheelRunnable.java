/*
 * StorageUsageThread posts this when trial counters exist, so it shows the wheel and its container
 * and sets the container's height to WRAP_CONTENT.
 */
package com.eldetor.pro.mms;

import android.widget.RelativeLayout;

import com.todddavies.components.progressbar.ProgressWheel;

final class ShowWheelRunnable implements Runnable {
	final StorageUsageThread owner;
    private final ProgressWheel wheel;
    private final RelativeLayout layout;
    ShowWheelRunnable(StorageUsageThread storageusagethread, ProgressWheel progresswheel, RelativeLayout rl)
    {
        owner = storageusagethread;
        wheel = progresswheel;
        layout = rl;
    }

	@Override
    public final void run()
{
        wheel.setVisibility(0);
        layout.setVisibility(RelativeLayout.VISIBLE);
        // The cast requires the container's parent to be a RelativeLayout; setLayoutParams writes
        // the height back and triggers a new layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(params);
    }
}
