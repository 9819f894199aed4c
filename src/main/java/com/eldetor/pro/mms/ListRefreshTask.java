package com.eldetor.pro.mms;

/**
 * Delayed reload of the recipient list of the many-recipient screen, when it is open.
 */
final class ListRefreshTask implements Runnable {

	@Override
	public final void run() {
		if (HoudiniMmsManyActivity.instance != null) {
			HoudiniMmsManyActivity.instance.refreshInviteState();
		}
	}
}
