/*
 * Broadcast receiver that acts only when SIP is enabled: it reads the registration status and, if
 * the status is registered, shows a roaming toast. During an active call the toast is a resource
 * string; with no call and media ready, a fixed message is kept on screen by ToastCountdownTimer.
 * It then updates the activity's menu icon.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

final class InboxWifiRoamingReceiver extends BroadcastReceiver {
	final InboxActivity activity;
    InboxWifiRoamingReceiver(InboxActivity p1)
    {
        super();
        activity = p1;
    }

	@Override
    public final void onReceive(Context context, Intent intent)
{
		// With SIP disabled it returns before updateMenuIcon, so the icon is left as it is.
		if (!NativeService.sipEnabled) return;
		String regStatus = "Not Registered";
		// If the status lookup throws, regStatus stays "Not Registered" and no toast is shown.
		try {
			regStatus = NativeService.getPjThread().getRegStatusString();
		} catch (Exception e) { }

		if (NativeService.callActive) {
			
			if (regStatus == "Registered") {
			    Toast.makeText(InboxActivity.instance, R.string.WiFi_Roaming_turn_on,
			            Toast.LENGTH_SHORT).show();
			}
		} else {
			if (regStatus == "Registered") {
								
			    if (NativeService.mediaReady)
			    {
			    try
			    {
			    	Toast _toast =  Toast.makeText(InboxActivity.instance, "WI-FI Roaming is now OFF. Please assure that regular cell operation is functioning again.",
			              Toast.LENGTH_SHORT);
			    _toast.show();

			    // keeps re-showing the toast for a few seconds
			    CountDownTimer cdt2= new ToastCountdownTimer(this, _toast);

		        // Any failure while building or showing the toast is swallowed, and updateMenuIcon
		        // still runs.
		        cdt2.start();
			    
			    }
				catch (Exception ex) { }
			    }
				
			}
		}
		
		activity.updateMenuIcon();
    }
}
