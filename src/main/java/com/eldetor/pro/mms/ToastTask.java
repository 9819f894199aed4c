package com.eldetor.pro.mms;

import android.widget.Toast;

/**
 * Posted to the download task's handler to show a message from the download thread.
 */
final class ToastTask implements Runnable
{
	final MmsDownloadTask task;
	private final String message;
	private final int duration;

	ToastTask(MmsDownloadTask task, String message, int duration)
	{
		this.task = task;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public final void run()
	{
		Toast.makeText(task.context, message, duration).show();
	}
}
