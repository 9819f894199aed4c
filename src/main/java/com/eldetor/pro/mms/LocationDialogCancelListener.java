/*
 * A dialog button handler that closes the dialog by cancelling it, which also fires any cancel
 * listener set on that dialog.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class LocationDialogCancelListener implements DialogInterface.OnClickListener
{
	final GPSTracker tracker;
	
	LocationDialogCancelListener(GPSTracker tracker)
	{
		this.tracker = tracker;
	}
	
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.cancel();
	}
}
