/*
 * UiThreadPostRunnable runs this on the UI thread. When resolveRealmDn yields a non-empty realm
 * and NativeService has no password yet, it calls provisionAccount and shows
 * phone_number_validated if that returns true.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class PhoneValidatedToastRunnable implements Runnable {
    final UiThreadPostRunnable uiRunnable;
    PhoneValidatedToastRunnable(final UiThreadPostRunnable uiRunnable) { this.uiRunnable = uiRunnable; }
    public void run() {
        String resolvedRealm = NativeService.resolveRealmDn(false, HoudiniMmsActivity.context);
        // A null password and an empty one both count as missing.
        if (resolvedRealm.length() > 0 && (NativeService.password == null || NativeService.password.length() == 0)) {
            boolean success = NativeService.provisionAccount(Boolean.valueOf(false), HoudiniMmsActivity.context);
            if (success) {
                Toast.makeText(HoudiniMmsActivity.context, R.string.phone_number_validated, Toast.LENGTH_LONG).show();
            }
        }
    }
}
