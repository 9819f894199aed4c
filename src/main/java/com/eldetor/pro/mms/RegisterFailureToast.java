/*
 * Shows the failed-check-code toast when validation rejects the code or throws; any exception
 * while showing it is dropped.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class RegisterFailureToast implements Runnable {
	
	final RegisterCodeCheckTask task;
	
	
	RegisterFailureToast(RegisterCodeCheckTask task) {
		this.task = task;
	}
	
	
		@Override
		public void run() {
		    try {		
				Toast.makeText(RegisterWizardActivity.instance, R.string.failed_to_validate_check_code, Toast.LENGTH_LONG).show();
		    } catch (Exception e) {
		    }
		}
}
