/*
 * Runs ContactResolver.dispatch, ignoring any failure, and then resets
 * NativeService.niceModeScheduled to 0 whether dispatch succeeded or not.
 */
package com.eldetor.pro.mms;

final class RegistrationCheckRunnable implements Runnable {
	final PeriodicRegistrationTask task;

	RegistrationCheckRunnable(PeriodicRegistrationTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			(new ContactResolver(NativeService.context)).dispatch();
		} catch (Exception e) {
		}

		NativeService.niceModeScheduled = 0;
	}
}
