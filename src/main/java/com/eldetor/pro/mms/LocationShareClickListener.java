/*
 * On click, asks a GPSTracker for the current location. If one is available, its googleMapsLink is
 * shared through AttachmentListActivity.shareLocation. If none is available, the tracker's
 * settings alert is shown instead. Every exception is swallowed, so a failure shares nothing.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class LocationShareClickListener implements View.OnClickListener {
   final AttachmentListActivity activity;

   LocationShareClickListener(AttachmentListActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      String location = null;

      try {
         GPSTracker tracker = new GPSTracker(AttachmentListActivity.current);
         tracker.getLocation();
         boolean canLocate = tracker.canGetLocation();
         if(!canLocate) {
            tracker.showSettingsAlert();
         }

         if(tracker.canGetLocation()) {
            location = tracker.googleMapsLink;
         }

         // GPS use is stopped before sharing, whether or not a location was found.
         tracker.stopUsingGPS();
         if(location != null) {
            AttachmentListActivity.shareLocation(this.activity, location);
         }
      } catch (Exception error) {
      }

   }
}
