/*
 * Timer task that runs on the Timer's own thread and hands the typed query to
 * RecipientSearchUiTask on the UI thread. It does nothing once CreateGroupActivity.instance is
 * null.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class RecipientSearchTask extends TimerTask {

	final RecipientTextWatcher watcher;
	private final String query;

	RecipientSearchTask(RecipientTextWatcher textWatcher, String s) {
		watcher = textWatcher;
		query = s;
	}

	public final void run() {
		if (CreateGroupActivity.instance != null)
			try {
				CreateGroupActivity.instance.runOnUiThread(new RecipientSearchUiTask(this, query));
			} catch (Exception e) {
			}
	}
}
