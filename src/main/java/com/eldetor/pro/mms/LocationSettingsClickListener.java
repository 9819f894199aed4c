/*
 * A dialog button handler that opens the system location source settings screen, started from the
 * GPSTracker's context.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener
{
	final GPSTracker tracker;
	
   LocationSettingsClickListener(GPSTracker tracker)
   {
     this.tracker = tracker;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
     Intent localIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
     this.tracker.context.startActivity(localIntent);
   }
}
