/*
 * Full-screen splash without a title bar. A tap anywhere on the layout runs
 * DefaultSmsAppClickListener, and DefaultSmsAppRunnable is posted to run after 20 seconds. When a
 * result with request code 333 arrives, it shows the SMS import dialog once on
 * InboxActivity.foreground, if that screen exists and automaticimportdone is still false. It then
 * finishes itself.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.RelativeLayout;

public class SplashDActivity extends MyActivity {
	Activity activity = null;
	/**
	 * Cleared by DefaultSmsAppClickListener once the default-SMS-app request is made.
	 */
	boolean isAlertVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Handler handler ;
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_d);
		RelativeLayout lay = findViewById(R.id.Layout);
		activity = this;
		lay.setOnClickListener(new DefaultSmsAppClickListener(this));

		handler = new Handler();
		handler.postDelayed(new DefaultSmsAppRunnable(this), 20000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 333) {
			try {
				// Run the automatic SMS import only once
				if (InboxActivity.foreground != null) {
					boolean automaticimportdone = PreferenceManager.getDefaultSharedPreferences(InboxActivity.foreground)
			                .getBoolean("automaticimportdone", false);
					// The flag is committed before the dialog is shown, so the import is not
					// offered again even if showing it fails.
					if(automaticimportdone == false)
					{
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(InboxActivity.foreground).edit();
						editor.putBoolean("automaticimportdone", true);
						editor.commit();
						AppUtils.showImportSmsDialog(InboxActivity.foreground,true);
					}
				}
			}catch (Exception e) {
			}
			finally
			{
				
				// finish runs in finally, so for request 333 the screen closes whether or not the
				// import step threw.
				try
				{
					finish();
					activity = null;
				}
				catch(Exception e)
				{
					
				}
			}
		}
		// The superclass handler is called for every request code, 333 included.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
