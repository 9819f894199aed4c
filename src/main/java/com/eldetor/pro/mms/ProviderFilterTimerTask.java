/*
 * Runs on the Timer thread once the delay ends and hands the filter to the UI thread through
 * ProviderFilterUpdateTask; it does nothing once the provider screen instance is null.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class ProviderFilterTimerTask extends TimerTask {
	
	final ProviderFilterTextWatcher watcher;

	private final String filter;

	
	ProviderFilterTimerTask (ProviderFilterTextWatcher watcher, String filter) {
		this.watcher = watcher;
		this.filter = filter;
	}
	
	
		@Override
		public void run() {
			
			if (SelectProviderActivity.instance != null) {
				try {
					SelectProviderActivity.instance.runOnUiThread(new ProviderFilterUpdateTask(this, filter));
				} catch (Exception e) {
				}
			}
		}
}
