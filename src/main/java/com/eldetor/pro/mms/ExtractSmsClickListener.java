/*
 * Dialog button handler that starts the SMS import. It shows a please-wait progress dialog and
 * passes it, with the context and the refreshInbox flag, to a SmsExtractRunnable on a new thread.
 * That runnable, not this listener, copies the messages and dismisses the dialog.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

final class ExtractSmsClickListener implements android.content.DialogInterface.OnClickListener
{
	private final Context context;
	private final boolean refreshInbox;
	
	ExtractSmsClickListener(Context context, boolean refreshInbox)
	{
		this.context = context;
		this.refreshInbox = refreshInbox;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Show please wait dialog
		ProgressDialog waitDialog = ProgressDialog.show(context, this.context.getResources().getString(R.string.please_wait), this.context.getResources().getString(R.string.extracting_sms));
		// Extract messages by starting new thread
		Thread extractThread = new Thread(new SmsExtractRunnable(this, this.context, this.refreshInbox, waitDialog));
		extractThread.start();
	}
}
