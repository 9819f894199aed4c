package com.eldetor.pro.mms;

import android.widget.Toast;

/**
 * Runs after the phone number was validated in the settings: once the own number resolves and no
 * account secret is stored yet, the account is provisioned and the user told.
 */
final class ValidateAccountTask implements Runnable {
	final HoudiniMmsManyActivity activity;

	ValidateAccountTask(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		String realmDn = NativeService.resolveRealmDn(false, activity);
		if (realmDn.length() > 0 && (NativeService.password == null || NativeService.password.length() == 0)) {
			if (NativeService.provisionAccount(false, activity)) {
				Toast.makeText(activity, R.string.phone_number_validated, Toast.LENGTH_LONG).show();
			}
		}
	}
}
