/*
 * Updates only the numberpad's dial icon on each broadcast, unlike the refresh receiver, which
 * also updates the menu icon.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NumberpadStatusReceiver extends BroadcastReceiver {
	final NumberpadActivity activity;

	NumberpadStatusReceiver(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		this.activity.updateDialIcon();
	}
}
