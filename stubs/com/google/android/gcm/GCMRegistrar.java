package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar. No push service is reached: registering
 * gives the app a registration id of its own, kept in the app's shared preferences until it
 * unregisters, so the app's keep-alive and provisioning run as with a registered device.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException on a device this client does not support (before
	 * Android 2.2, as the library required).
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Registers the app for the given senders: keeps a new registration id unless one is kept. */
	public static void register(Context context, String... senderIds) {
		if (getRegistrationId(context).length() == 0) {
			getPreferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
		}
	}

	/** Drops the kept registration id. */
	public static void unregister(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	/** Returns the kept registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
