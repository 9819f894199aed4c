/*
 * Reports an MMS send failure as a toast or, when showDialog is set, as an alert titled with the
 * unable-to-send string. The alert's OK button is a WirelessSettingsClickListener, which reads
 * openSettings back from this object. Nothing is shown unless both MmsSender.appContext and
 * InboxActivity.foreground are non-null, and any exception while showing goes to Crittercism.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.app.AlertDialog;
import android.widget.Toast;

final class ErrorMessageRunnable implements Runnable
{
	final MmsSender checker;
	String message = null;
	int duration = 0;
	Boolean showDialog = false;
	Boolean openSettings = false;

	// Data constructor
	public ErrorMessageRunnable(MmsSender checker, String message, Boolean showDialog, Boolean openSettings)
	{
		this.checker = checker;
		// Set parameters
		this.message = message;
		// 1 is the value of Toast.LENGTH_LONG, so the toast path always shows a long toast.
		this.duration = 1;
		this.showDialog = showDialog;
		this.openSettings = openSettings;
	}

	/**
	 * Runs this operation.
	 */
	@Override
	public final void run()
	{
		if (MmsSender.appContext != null)
		{
			if (InboxActivity.foreground != null)
			{
				try
				{
					if (showDialog == false)
					{
						Toast toast = Toast.makeText(MmsSender.appContext, this.message, this.duration);
						toast.show();
					}
					else
					{
						new AlertDialog.Builder(InboxActivity.foreground).setTitle(MmsSender.appContext.getResources().getString(R.string.Unable_to_send_the_MMS)).setMessage(this.message).setNeutralButton(MmsSender.appContext.getResources().getString(R.string.ok), new WirelessSettingsClickListener(this)).show();
					}
				}
				catch (Exception e)
				{
					// Exceptions go to Crittercism.logHandledException instead of propagating.
					Crittercism.logHandledException(e);
				}
			}
		}
	}
}
