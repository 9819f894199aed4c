/*
 * On each timer tick, starts a new thread running RegistrationCheckRunnable, which keeps the work
 * off the timer thread.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class PeriodicRegistrationTask extends TimerTask {
	public final void run() {
		(new Thread(new RegistrationCheckRunnable(this))).start();
	}
}
