package com.eldetor.pro.mms;

import android.app.Activity;

/**
 * Base of the app's screens. It counts the screens in the foreground, which NativeService
 * reports as its user count.
 */
public class MyActivity extends Activity {

	static int foregroundCount = 0;

	@Override
	protected void onResume() {
		super.onResume();
		foregroundCount++;
	}

	@Override
	protected void onPause() {
		super.onPause();
		foregroundCount--;
	}
}
