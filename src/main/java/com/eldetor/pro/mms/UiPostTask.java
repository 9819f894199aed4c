/*
 * A timer task that moves to the UI thread to refresh the dial mode for a number. It does nothing
 * while no numberpad instance exists, and failures to post are ignored.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class UiPostTask extends TimerTask {
	final NumberpadActivity activity;
	private final String number;

	UiPostTask(NumberpadActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	public final void run() {
		if(NumberpadActivity.instance != null) {
			try {
				NumberpadActivity.instance.runOnUiThread(new UpdateEnteredNumberRunnable(this, this.number));
			} catch (Exception e) {
				;
			}
		}

	}
}
