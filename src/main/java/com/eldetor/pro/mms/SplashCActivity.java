package com.eldetor.pro.mms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Thank-you splash after a purchase the server confirmed. A tap or a short delay closes it.
 */
public class SplashCActivity extends MyActivity {
	Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_c);
		activity = this;
		((RelativeLayout) findViewById(R.id.Layout)).setOnClickListener(new SplashCDismissClickListener(this));
		new Handler().postDelayed(new SplashCFinishRunnable(this), 5000);
	}
}
