package com.eldetor.pro.mms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Setup splash shown once the provider is chosen (and by the ".wizardme" chat command). A tap
 * or a short delay moves on to SplashDActivity.
 */
public class SplashBActivity extends MyActivity {
	Activity activity = null;
	boolean isVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_b);
		activity = this;
		isVisible = true;
		((RelativeLayout) findViewById(R.id.Layout)).setOnClickListener(new SplashBContinueClickListener(this));
		new Handler().postDelayed(new SplashBContinueRunnable(this), 5000);
	}

	@Override
	protected void onDestroy() {
		// Stops the delayed runnable from starting SplashDActivity a second time.
		activity = null;
		isVisible = false;
		super.onDestroy();
	}
}
