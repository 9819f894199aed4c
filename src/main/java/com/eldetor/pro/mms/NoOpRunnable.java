/*
 * Runs nothing; the callback it holds is not read here.
 */
package com.eldetor.pro.mms;

final class NoOpRunnable implements Runnable {
	final PjsipCallback callback;

	NoOpRunnable(PjsipCallback callback) {
		this.callback = callback;
	}

	public final void run() {
	}
}
