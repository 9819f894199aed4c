package com.eldetor.pro.mms;

import android.media.MediaScannerConnection;

/**
 * Registers a downloaded MMS media part (image, audio or video) with the media store, so the
 * gallery and players see it.
 */
final class MediaScanTask implements Runnable
{
	final MmsDownloadTask task;
	private final String path;

	MediaScanTask(MmsDownloadTask task, String path, String fileName)
	{
		this.task = task;
		// The scanner takes the name from the file itself.
		this.path = path;
	}

	@Override
	public final void run()
	{
		MediaScannerConnection.scanFile(task.context, new String[] { path }, null, null);
	}
}
