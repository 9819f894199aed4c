package com.eldetor.pro.mms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

/**
 * First-run splash. It hosts the licence dialog (SplashABootstrapRunnable) and receives the
 * registration wizard's result (333). When no MMS provider is stored yet, the wizard's
 * loadMmsSettings opens the provider choice, and Preferences finishes this screen and goes on to
 * SplashBActivity.
 */
public class SplashAActivity extends MyActivity {
	static SplashAActivity activeInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_a);
		activeInstance = this;
		new Handler().post(new SplashABootstrapRunnable(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 333) {
			// Without a successful registration the app closes, as the inbox does on 333.
			if (data == null || !"ok".equalsIgnoreCase(data.getStringExtra("result"))) {
				if (InboxActivity.instance != null) InboxActivity.instance.finish();
				finish();
			}
			else if (PreferenceManager.getDefaultSharedPreferences(this).getString("mmsurl", "").length() > 0) {
				startActivity(new Intent(this, SplashBActivity.class));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (activeInstance == this) activeInstance = null;
		super.onDestroy();
	}
}
