/*
 * Applies an all-red color pair to a ProgressWheel. It passes pure red to b and the darker red
 * 200,10,10 to c, then calls a and invalidate so the view is redrawn.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;

import com.todddavies.components.progressbar.ProgressWheel;

final class RedProgressUpdater implements Runnable {
	final
	private ProgressWheel W;
	final StorageUsageThread thread;

	RedProgressUpdater(StorageUsageThread thread1, ProgressWheel progresswheel){
		super();
		thread = thread1;
		W = progresswheel;
	}

	public final void run()
	{
		W.b(Color.rgb(255, 0, 0));
		W.c(Color.rgb(200, 10, 10));
		W.a();
		W.invalidate();
	}
}
