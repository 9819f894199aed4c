/*
 * Runs a pending recipient search on the UI thread. It cancels its timer task, resolves the
 * recipient only when the text has more than two characters ("ab" is skipped, "abc" is not), then
 * clears the typing indicator. Errors are ignored.
 */
package com.eldetor.pro.mms;

final class SearchRunnable implements Runnable
{
	final DelayedSearchTask task;
	private final String text;

	SearchRunnable(DelayedSearchTask task, String text)
	{
		this.task = task;
		this.text = text;
	}

	public final void run()
	{
		try
		{
			this.task.cancel();
			if (this.text.length() > 2)
				this.task.watcher.updateRecipient();
			this.task.watcher.activity.updateTypingIndicator(Boolean.valueOf(false));
			return;
		}
		catch (Exception localException)
		{
		}
	}
}
