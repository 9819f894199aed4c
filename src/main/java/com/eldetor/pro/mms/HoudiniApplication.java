package com.eldetor.pro.mms;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

/**
 * The app's Application: gives the app context, its content resolver and the database helper to
 * code that has no context of its own.
 */
public class HoudiniApplication extends Application {

	private static HoudiniApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtils.appContext = this;
		NativeService.loadSettings(this);
	}

	public static Context getAppContext() {
		return instance;
	}

	public static ContentResolver getResolver() {
		return instance.getContentResolver();
	}

	public static MmsDatabaseHelper getDatabaseHelper() {
		return MmsDatabaseHelper.getInstance(instance);
	}
}
