package com.eldetor.pro.mms;

import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * The device owner's profile: the display name of the "me" contact and whether a Google account
 * is set up. Either stays empty when it cannot be read.
 */
final class UserProfile {
	String displayName = null;
	boolean hasGoogleAccount = false;

	UserProfile(Activity activity) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
					new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				displayName = cursor.getString(0);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			hasGoogleAccount = AccountManager.get(activity).getAccountsByType("com.google").length > 0;
		} catch (Exception ex) {
		}
	}
}
