/*
 * Preference click handler that opens a fixed web page in a browser through the preferences
 * screen.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * "help": opens the app's web site in the browser.
 */
final class HelpClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	HelpClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.messenger.example/")));
		// True reports the click as handled.
		return true;
	}
}
