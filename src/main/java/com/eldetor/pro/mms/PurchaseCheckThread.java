package com.eldetor.pro.mms;

import android.preference.Preference;

/**
 * Asks the server whether a subscription is active (ContactResolver.hasActiveSubscription) off
 * the UI thread, then shows the answer as the "purchase" preference's summary.
 */
final class PurchaseCheckThread extends Thread {
	final Preferences preferences;
	final Preference purchasePref;

	PurchaseCheckThread(Preferences preferences, Preference purchasePref) {
		this.preferences = preferences;
		this.purchasePref = purchasePref;
	}

	@Override
	public void run() {
		int status = ContactResolver.hasActiveSubscription(preferences);
		preferences.runOnUiThread(new PurchaseSummaryRunnable(this, status == 0));
	}
}
