package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * "Accept" of the licence dialog (AppUtils.showEula): stores the acceptance and opens the
 * registration wizard for result 333, as showEula does once the EULA was accepted.
 */
final class EulaAcceptClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	EulaAcceptClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("acceptedeula", "yes");
		editor.commit();
		Intent intent = new Intent(activity, RegisterWizardActivity.class);
		intent.putExtra("skipname", false);
		activity.startActivityForResult(intent, 333);
	}
}
