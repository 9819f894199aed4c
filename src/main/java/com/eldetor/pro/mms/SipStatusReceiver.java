package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "sipRegStatusChanged" while the settings are open: refreshes the VoIP status line.
 */
final class SipStatusReceiver extends BroadcastReceiver {
	final Preferences preferences;

	SipStatusReceiver(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.preferences.updateVoipStatus();
	}
}
