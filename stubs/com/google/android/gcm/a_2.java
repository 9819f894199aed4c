package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's obfuscated name of GCMRegistrar (the app calls it as a_2):
 * each member hands on to GCMRegistrar.
 */
public final class a_2 {

	private a_2() {
	}

	/** GCMRegistrar.checkDevice. */
	public static void a(Context context) {
		GCMRegistrar.checkDevice(context);
	}

	/** GCMRegistrar.register. */
	public static void a(Context context, String... senderIds) {
		GCMRegistrar.register(context, senderIds);
	}

	/** GCMRegistrar.unregister. */
	public static void c(Context context) {
		GCMRegistrar.unregister(context);
	}
}
