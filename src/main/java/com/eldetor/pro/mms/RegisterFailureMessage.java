/*
 * Shows the failed-check-code toast on the UI thread when a valid code is followed by an empty
 * MDN.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class RegisterFailureMessage implements Runnable {
	
	final RegisterCodeCheckTask task;
	
	
	RegisterFailureMessage(RegisterCodeCheckTask task) {
		this.task = task;
	}
	
	
		@Override
		public void run() {
			Toast.makeText(RegisterWizardActivity.instance, R.string.failed_to_validate_check_code, Toast.LENGTH_LONG).show();								
		}
}
