/*
 * Handles roaming broadcasts only while SIP is enabled. It reads the registration status, shows a
 * turn-on or turn-off hint depending on whether a call is active, then refreshes the numberpad's
 * menu and dial icons. With sipEnabled false, the broadcast is ignored entirely.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class NumberpadWifiRoamingReceiver extends BroadcastReceiver {
	final NumberpadActivity activity;

	NumberpadWifiRoamingReceiver(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		if(NativeService.sipEnabled) {
			String regStatus = "Not Registered";

			try {
				// If the status cannot be read, the default stays, so no hint is shown.
				regStatus = NativeService.getPjThread().getRegStatusString();
			} catch (Exception e) {
				;
			}

			// During an active call with media ready, only the turn-on hint can appear, and only
			// when the status reads "Registered".
			if(NativeService.callActive && NativeService.mediaReady) {
				if(regStatus == "Registered") {
					Toast.makeText(NumberpadActivity.instance, R.string.WiFi_Roaming_turn_on, Toast.LENGTH_SHORT).show();
				}
			} else if(regStatus == "Registered" && NativeService.mediaReady) {
				// Outside a call, the turn-off hint is kept visible by the timer. Failures here
				// are ignored, so the icons below are still refreshed.
				try {
					Toast toast = Toast.makeText(NumberpadActivity.instance, R.string.WiFi_Roaming_turn_off, Toast.LENGTH_SHORT);
					toast.show();
					// keeps re-showing the toast so it stays visible longer
					(new NumberpadRoamingToastTimer(this, toast)).start();
				} catch (Exception e) {
					;
				}
			}

			this.activity.updateMenuIcon();
			this.activity.updateDialIcon();
		}
	}
}
