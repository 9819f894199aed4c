/*
 * Routes attachment menu choices to the activity. Location is resolved here through a GPSTracker
 * and shared as a link. Contact, video, music, gallery and camera each call a single activity
 * method. An exception from any branch is swallowed, so a failing choice does nothing visible.
 */
package com.eldetor.pro.mms;

import android.view.MenuItem;
import android.widget.Toast;

import com.menu.OnMenuItemSelectedListener;

final class MenuActionListener implements OnMenuItemSelectedListener {
	final HoudiniMmsActivity activity;

	MenuActionListener(HoudiniMmsActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onMenuItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case R.id.itemLocation:
					String coordinates = null;
					try {
						// The tracker is built on the static activity instance, and getLocation
						// runs before canGetLocation is consulted.
						GPSTracker gpsTracker = new GPSTracker(HoudiniMmsActivity.instance);
						gpsTracker.getLocation();

						// With no location provider on, the location settings are offered. The
						// link is read only once canGetLocation is true.
						if (!gpsTracker.canGetLocation())
							gpsTracker.showSettingsAlert();

						if (gpsTracker.canGetLocation())
							coordinates = gpsTracker.googleMapsLink;

						// Tracking is stopped before sharing, whether or not a link was obtained.
						gpsTracker.stopUsingGPS();

						// A null link, including the no-provider case, leads to the
						// unable-to-share toast instead of a share.
						if (coordinates != null)
							HoudiniMmsActivity.shareLocationFor(activity, coordinates);
						else
							Toast.makeText(HoudiniMmsActivity.instance, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
					} catch (Exception ignored) {
					}
					break;
				case R.id.itemContact:
					activity.pickContactForShare();
					break;
				case R.id.itemVideo:
					activity.pickVideo();
					break;
				case R.id.itemMusic:
					activity.pickAudio();
					break;
				case R.id.itemGallery:
					activity.openGallery();
					break;
				case R.id.itemCamera:
					activity.openCamera();
					break;
				default:
					break;
			}
		} catch (Exception ignored) {
		}
	}
}
