/*
 * Finishes registration on the UI thread. It shows the inbox if it exists, reloads the MMS
 * settings, returns RESULT_OK with the result ok, clears the registering flag and closes the
 * wizard.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Intent;

final class RegisterSuccessFinisher implements Runnable {
	
	final RegisterCodeCheckTask task;
	
	private final String number;
	
	
	RegisterSuccessFinisher(RegisterCodeCheckTask task, String number0) {
		this.task = task;
		number = number0;
	}
	
	
		@Override
		public void run() {
			
			try {
				if (InboxActivity.instance != null) InboxActivity.instance.setVisible(true);
																				
			 } catch (Exception e) {
			 }
			 
			 
			 // An exception in this block skips the steps after it, so the wizard can stay open
			 // with registering still set.
			 try {
				 Intent _int = new Intent(); 	   
				 MmsSender.loadMmsSettings(RegisterWizardActivity.instance);
				 _int.putExtra("result", "ok");
				 task.activity.setResult(Activity.RESULT_OK, _int);
				 task.activity.registering = false;  
				 RegisterWizardActivity.instance.finish();				
			 } catch (Exception e) {
			 }
		}
}
