/*
 * Runs on the Timer's own thread once the debounce delay ends. It hands the captured text to a
 * SearchResultTask on the UI thread, and does nothing when there is no many-recipients activity
 * instance.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class SearchDebounceTask extends TimerTask {
	final ManyMessageTextWatcher parent;

	private final String text;

	SearchDebounceTask(ManyMessageTextWatcher manyMessageTextWatcher, String text) {
		this.parent = manyMessageTextWatcher;
		this.text = text;
	}

@Override
	public final void run() {
		if (HoudiniMmsManyActivity.instance != null) {
			try {
				// Posting is required because the Timer thread must not touch views; a failure to
				// post is ignored.
				HoudiniMmsManyActivity.instance.runOnUiThread(new SearchResultTask(this, this.text));
			} catch (Exception ignored) {
			}
		}
	}
}
