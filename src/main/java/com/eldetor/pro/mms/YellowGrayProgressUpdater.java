/*
 * Applies a yellow and light-gray color pair to a ProgressWheel. It passes yellow 240,240,25 to b
 * and gray 200,200,200 to c, then calls a and invalidate so the view is redrawn.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;

import com.todddavies.components.progressbar.ProgressWheel;

final class YellowGrayProgressUpdater implements Runnable { final
	private ProgressWheel W;
	final StorageUsageThread thread;

	YellowGrayProgressUpdater(StorageUsageThread thread1, ProgressWheel progresswheel){
		super();
		thread = thread1;
		W = progresswheel;
	}

	public final void run()
	{
		W.b(Color.rgb(240, 240, 25));
		W.c(Color.rgb(200, 200, 200));
		W.a();
		W.invalidate();
	}
}
