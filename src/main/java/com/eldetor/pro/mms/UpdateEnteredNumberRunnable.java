/*
 * On the UI thread, looks up the SIP user status of the entered number and stores it as the
 * numberpad's dialMode. It then sends a local "mSipEnteredNumberStatusChanged" broadcast. If any
 * exception occurs, both the update and the broadcast are skipped.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class UpdateEnteredNumberRunnable implements Runnable {
	final UiPostTask task;
	private final String number;

	UpdateEnteredNumberRunnable(UiPostTask task, String number) {
		this.task = task;
		this.number = number;
	}

	public final void run() {
		try {
			this.task.activity.dialMode = ContactResolver.getSipUserStatus(this.number, NumberpadActivity.serviceValue, NumberpadActivity.instance);
			Intent intent = new Intent("mSipEnteredNumberStatusChanged");
			LocalBroadcastManager.getInstance(NumberpadActivity.instance).sendBroadcast(intent);
		} catch (Exception e) {
			;
		}

	}
}
