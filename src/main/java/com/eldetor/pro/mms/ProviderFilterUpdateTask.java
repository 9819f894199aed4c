/*
 * Rebuilds the provider list on the UI thread using the filter text captured when the timer was
 * scheduled.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class ProviderFilterUpdateTask implements Runnable {
	
	final ProviderFilterTimerTask timerTask;
	
	private final String filter;
	
	
	ProviderFilterUpdateTask(ProviderFilterTimerTask timerTask, String filter) {
		this.timerTask = timerTask;
		this.filter = filter;
	}
	
	
		@Override
		public void run() {
			
			try {
				timerTask.cancel();  	                
	            // A null instance after the screen closes makes this line throw, and the catch
	            // drops that update.
	            final ListView listView = SelectProviderActivity.instance.findViewById(R.id.listView);
	            timerTask.watcher.activity.getSystemService("layout_inflater");
	            timerTask.watcher.activity.populateList(SelectProviderActivity.instance, listView, filter);
			} catch (Exception e) {
			}
		}
}
