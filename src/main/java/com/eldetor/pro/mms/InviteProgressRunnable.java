/*
 * Posts an InviteIntentRunnable to the UI thread of the stored context, which must be an Activity,
 * and then dismisses the wait dialog. From a background thread, runOnUiThread returns before the
 * invite screen is built.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

final class InviteProgressRunnable implements Runnable
{
	private final Context context;
	private final ProgressDialog dialog;
	private final String message;
	
	InviteProgressRunnable(Context context, ProgressDialog dialog, String message)
	{
		this.context = context;
		this.dialog = dialog;
		this.message = message;
	}
	
	@Override
	public final void run()
	{
		((Activity)context).runOnUiThread(new InviteIntentRunnable(this, context, message));

		// Dismiss wait dialog by default
		dialog.dismiss();
	}
}
