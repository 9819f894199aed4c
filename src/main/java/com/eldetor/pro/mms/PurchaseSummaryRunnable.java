package com.eldetor.pro.mms;

/**
 * Sets the "purchase" summary on the UI thread: in use when the server reports an active
 * subscription (status 0), else the upgrade offer.
 */
final class PurchaseSummaryRunnable implements Runnable {
	final PurchaseCheckThread thread;
	private final boolean active;

	PurchaseSummaryRunnable(PurchaseCheckThread thread, boolean active) {
		this.thread = thread;
		this.active = active;
	}

	@Override
	public void run() {
		thread.purchasePref.setSummary(active ? R.string.purchase_in_use : R.string.upgrade_to_premium);
	}
}
