/*
 * Broadcast receiver that, on each delivery, starts background registration, sends a local
 * WiFiChange broadcast and reads the current Wi-Fi network id. The static notRegistered flag lets
 * the no-network restart run once per outage during a call. The flag is set after the restart and
 * cleared only when a network id is seen again or no call is active.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

public class WiFiReceiver extends BroadcastReceiver {

	/**
	 * Static, so its value persists between deliveries for as long as the process lives.
	 */
	private static boolean notRegistered = false;
	private static boolean wifiConnected = false;
	private static int lastNetworkId = -1;

	@Override
	public void onReceive(Context c, Intent intent) {

		boolean callActive = NativeService.callActive;
		AppUtils.startBackgroundRegistration(c, false, true);
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		wInfo.getSSID();
		// WifiInfo reports -1 when the device is not on a configured Wi-Fi network.
		int networkId = wInfo.getNetworkId();

		try {
			Intent wiFiIntent = new Intent("WiFiChange");
			
			LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(wiFiIntent);
		} catch (Exception ex) {

		}

		// Wi-Fi lost during an active call: restart the SIP stack and report it as not registered
		if (networkId == -1 && !WiFiReceiver.notRegistered && callActive) {

			NativeService.resolveRealmDn(true, c);
			AppUtils.getDeviceIdentifier(c);
			String ispcountryCode = "";
			try {

				// The calling code comes from the network's country ISO, with
				// AppUtils.detectCountryCode as the fallback when that gives nothing.
				String networkCountryIso = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
				ispcountryCode = AppUtils.countryCallingCode(networkCountryIso);
				if (ispcountryCode == null || ispcountryCode.length() == 0)
					ispcountryCode = AppUtils.detectCountryCode(c);

				if (ispcountryCode != null && !ispcountryCode.equalsIgnoreCase("")) {
					// Codes other than 1 get a plus sign and are zero-padded to 11 digits, so 44
					// becomes +44000000000. Code 1 becomes 10000000000 with no plus.
					if (!ispcountryCode.equalsIgnoreCase("1")) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < 11 - ispcountryCode.length(); i++) {
							sb.append('0');
						}
						ispcountryCode = "+" + ispcountryCode + sb.toString();
					} else
						ispcountryCode = "10000000000";
				} else
					ispcountryCode = "";

			} catch (Exception e) {
			}
			if (ispcountryCode != null && ispcountryCode.equalsIgnoreCase(""))
				;
			AppUtils.restartSipStack();

			Intent myIntent2 = new Intent("sipRegStatusChanged");
			myIntent2.putExtra("status", "Not Registered");
			LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(myIntent2);

			notRegistered = true;
			lastNetworkId = -1;

		} else {
			lastNetworkId = networkId;
			// The flag resets when a network is present, or when no call is active even without
			// one. Example: losing Wi-Fi with no call leaves it false.
			if (networkId != -1 || !callActive)
				notRegistered = false;
		}

	}

}
