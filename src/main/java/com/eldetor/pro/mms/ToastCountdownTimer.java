/*
 * Keeps the roaming toast on screen: a 9000 ms countdown with 1000 ms ticks calls show on each
 * tick and once more on finish, about nine seconds in all.
 */
package com.eldetor.pro.mms;

import android.os.CountDownTimer;
import android.widget.Toast;

final class ToastCountdownTimer extends CountDownTimer {
	
	final InboxWifiRoamingReceiver receiver;
    private final Toast toast;
	ToastCountdownTimer(InboxWifiRoamingReceiver p1, Toast toast)
    {
        super(9000, 1000);
		receiver = p1;
    	this.toast = toast;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        toast.show();
    }

    @Override
    public final void onFinish()
    {
        toast.show();
    }
}
