/*
 * A timer task that moves a delayed recipient search onto the UI thread of the current
 * HoudiniMmsActivity. It does nothing when no instance exists and ignores errors from posting.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class DelayedSearchTask extends TimerTask
{
	final ChatRecipientTextWatcher watcher;
	private final String text;

	DelayedSearchTask(ChatRecipientTextWatcher watcher, String text)
	{
		this.watcher = watcher;
		this.text = text;
	}

	public final void run()
	{
		if (HoudiniMmsActivity.instance != null) {
			try
			{
				HoudiniMmsActivity.instance.runOnUiThread(new SearchRunnable(this, this.text));
				return;
			}
			catch (Exception localException)
			{
			}
		}
	}
}
