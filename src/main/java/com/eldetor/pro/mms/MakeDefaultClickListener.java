package com.eldetor.pro.mms;

import android.content.Intent;
import android.preference.Preference;

/**
 * "makedefaultsms": asks the system to make this app the default SMS app. Request code 0 brings
 * Preferences back to setupDefaultSmsPref.
 */
final class MakeDefaultClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	MakeDefaultClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, preferences.getPackageName());
		preferences.startActivityForResult(intent, 0);
		return true;
	}
}
