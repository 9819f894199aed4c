/*
 * Shows a toast with the stored message and duration through the static
 * ContactResolver.appContext, which must be set before run is called. The duration is passed as
 * given to Toast.makeText, which expects LENGTH_SHORT or LENGTH_LONG.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

public final class ToastMessageRunnable implements Runnable
{
	final ContactResolver resolver;
	String message = null;
	int duration = 0;
	
	// Data constructor
	public ToastMessageRunnable(ContactResolver resolver, String message, int duration)
	{
		this.resolver = resolver;
		// Set parameters
		this.message = message;
		this.duration = duration;
	}
	
	/**
	 * Runs this operation.
	 */
	@Override
	public final void run()
	{
		// Show message
		Toast toast = Toast.makeText(ContactResolver.appContext, this.message, this.duration);
		toast.show();
	}
}
