/*
 * Handles the Yes button of the provider confirmation dialog by storing the chosen URL under the
 * mmsurl preference, returning it as the result extra and finishing the provider screen.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ApnConfirmClickListener implements DialogInterface.OnClickListener {
	
	final ApnItemClickListener parent;

	/**
	 * URL with its mode suffix, as built by ApnItemClickListener.
	 */
	private final String apnUrl;


	ApnConfirmClickListener(ApnItemClickListener parent, String apnUrl) {
		this.parent = parent;
		this.apnUrl = apnUrl;
	}

	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SelectProviderActivity.instance);
			final SharedPreferences.Editor edit = prefs.edit(); 	
			
			edit.putString("mmsurl", apnUrl);
			// commit writes synchronously, so the value is stored before the screen finishes.
			edit.commit();
    					    				 
    		final Intent intent = new Intent();
    		intent.putExtra("result", apnUrl);
    		// The result is set on the listener's activity, while finish is called on the static
    		// instance, so both must be the same screen for the result to reach the caller.
    		parent.activity.setResult(Activity.RESULT_OK, intent);
    		SelectProviderActivity.instance.finish();			
		}
}
