package com.eldetor.pro.mms;

import android.widget.TextView;

/**
 * Worker loop of a voice note on the many-recipient screen: while recording it shows the seconds
 * of the 15-second limit once a second, and past the limit it stops the recording and sends it.
 */
final class RecordingCountdown implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final TextView textView;

	RecordingCountdown(HoudiniMmsManyActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public final void run() {
		final long startNanos = System.nanoTime();
		try {
			while (activity.recorder != null) {
				final long elapsedSeconds = (long) ((System.nanoTime() - startNanos) * 0.000000001D);
				activity.runOnUiThread(new CountdownTimerTask(this, elapsedSeconds, textView));
				if (elapsedSeconds > 15L) {
					activity.runOnUiThread(new DelayedResetTask(this));
				}
				Thread.sleep(1000L);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop.
		}
	}
}
