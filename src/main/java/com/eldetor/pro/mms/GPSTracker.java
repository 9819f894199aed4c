package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Finds the device's location for "my location" shares. getLocation listens to every enabled
 * provider and keeps the newest fix as a Google Maps link in googleMapsLink; with no provider on,
 * showSettingsAlert offers the location settings.
 */
public final class GPSTracker implements LocationListener {
	private static final long MIN_TIME_MS = 60000L;
	private static final float MIN_DISTANCE_M = 10f;

	final Context context;
	private final LocationManager locationManager;
	private boolean canGetLocation = false;
	String googleMapsLink = null;

	public GPSTracker(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts updates on the network and GPS providers that are enabled and takes their last known
	 * fix; returns that fix, or null when there is none yet.
	 */
	public Location getLocation() {
		Location location = null;
		canGetLocation = false;
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null && (location == null || last.getTime() > location.getTime())) {
						location = last;
					}
				}
			}
		} catch (SecurityException ex) {
			canGetLocation = false;
		}
		if (location != null) {
			onLocationChanged(location);
		}
		return location;
	}

	/**
	 * True when getLocation found an enabled provider.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.location_settings_title)
				.setMessage(R.string.location_settings_message)
				.setPositiveButton(R.string.settings, new LocationSettingsClickListener(this))
				.setNegativeButton(R.string.cancel, new LocationDialogCancelListener(this))
				.show();
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		googleMapsLink = "http://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude();
	}
}
