/*
 * Refreshes both the menu and the dial icons of the numberpad on each broadcast, ignoring the
 * intent's contents. The actions that arrive depend on how the receiver is registered.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NumberpadRefreshReceiver extends BroadcastReceiver {
	final NumberpadActivity activity;

	NumberpadRefreshReceiver(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		this.activity.updateMenuIcon();
		this.activity.updateDialIcon();
	}
}
