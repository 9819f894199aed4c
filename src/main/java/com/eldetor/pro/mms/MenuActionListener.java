package com.eldetor.pro.mms;

import android.view.MenuItem;
import android.widget.Toast;

import com.menu.OnMenuItemSelectedListener;

/**
 * Routes attachment menu items to the activity's pick methods. Location is resolved here, and all
 * exceptions are swallowed.
 */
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
						GPSTracker gpsTracker = new GPSTracker(HoudiniMmsActivity.instance);
						gpsTracker.startTracking();

						// If tracking has no fix yet, one explicit request is made. Coordinates
						// are read only once hasLocation is true.
						if (!gpsTracker.hasLocation())
							gpsTracker.requestLocation();

						if (gpsTracker.hasLocation())
							coordinates = gpsTracker.coordinates;

						// Tracking stops before the result is acted on.
						gpsTracker.stopTracking();

						// Null coordinates produce a toast instead of a share.
						if (coordinates != null)
							HoudiniMmsActivity.shareLocation(activity, coordinates);
						else
							Toast.makeText(HoudiniMmsActivity.instance, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
					} catch (Exception ignored) {
					}
					break;
				case R.id.itemContact:
					activity.pickContact();
					break;
				case R.id.itemVideo:
					activity.pickVideo();
					break;
				case R.id.itemMusic:
					activity.pickMusic();
					break;
				case R.id.itemGallery:
					activity.pickGallery();
					break;
				case R.id.itemCamera:
					activity.pickCamera();
					break;
				default:
					break;
			}
		} catch (Exception ignored) {
		}
	}
}
