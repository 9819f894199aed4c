/*
 * Launches PurchaseActivity for a result with request code 21. The progress dialog is dismissed in
 * finally, so it closes even when starting the activity fails.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.Intent;

final class PurchaseRunnable implements Runnable {
	final NumberpadActivity activity;
	private final ProgressDialog dialog;

	PurchaseRunnable(NumberpadActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void run() {
		try {
			Intent intent = new Intent(this.activity.getBaseContext(), PurchaseActivity.class);
			this.activity.startActivityForResult(intent, 21);
		} catch (Exception e) {
			;
		} finally {
			this.dialog.dismiss();
		}

	}
}
