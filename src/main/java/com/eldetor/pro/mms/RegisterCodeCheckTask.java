/*
 * Verifies a registration code and, if it passes, records the account. The code is checked against
 * the country prefix plus the phone number. A valid code leads to storing the realm MDN, device
 * identifier, line number and SIM serial in the default preferences, provisioning the account and
 * starting background registration. The progress dialog is dismissed before the outcome is posted
 * through runOnUiThread as RegisterFailureToast, RegisterFailureMessage or
 * RegisterSuccessFinisher.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

final class RegisterCodeCheckTask implements Runnable {
	
	final RegisterWizardActivity activity;
	
	private final String code;
	private final ProgressDialog progressDialog;
	
	
	RegisterCodeCheckTask(RegisterWizardActivity activity, String code, ProgressDialog progressDialog) {
		this.activity = activity;
		this.code = code;
		this.progressDialog = progressDialog;
	}
	
	
		@Override
		public void run() {
			
			
			 try {
   
				// Example: prefix 1 and number 5551234567 are concatenated into 15551234567 before
				// validation.
				boolean isOk = ContactResolver.validateMdn(RegisterWizardActivity.instance, activity.countryPrefix + activity.phoneNumber, code);
												
				if (!isOk) {
					progressDialog.dismiss();
					
					RegisterWizardActivity.instance.runOnUiThread(new RegisterFailureToast(this));
					return;
				}
			 } catch (Exception e) {
				 // An exception during validation takes the same path as a rejected code; dismiss
				 // is wrapped so that a failure there cannot stop the toast from being posted.
				 try {
					 progressDialog.dismiss();
				 } catch (Exception e2) {
				 }
				 activity.runOnUiThread(new RegisterFailureToast(this));
				 return;
			 }
				
			 if (RegisterWizardActivity.instance != null) {
					
				String realmDn = AppUtils.fetchMdn(RegisterWizardActivity.instance);
				 			
				// An empty MDN from AppUtils.fetchMdn ends the flow with the check-code failure
				// message, before anything is written to preferences.
				if (realmDn.length() == 0) {
					progressDialog.dismiss();
					
					RegisterWizardActivity.instance.runOnUiThread(new RegisterFailureMessage(this));
					return;
						
				}
					
				RegisterWizardActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
					
				String realmeid = AppUtils.getDeviceIdentifier(RegisterWizardActivity.instance);
				String number =	 ((TelephonyManager) RegisterWizardActivity.instance.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
				// getLine1Number can return null, in which case hwmdn is stored as an empty
				// string.
				if (number==null) number = "";
					 
				 final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegisterWizardActivity.instance);
				 final SharedPreferences.Editor edit = prefs.edit();
				  
				 edit.putString("realmdn", realmDn);
				 edit.putString("realmeid", realmeid);
				 edit.putString("hwmdn", number);  
				 // Reading the SIM serial can throw, for example a SecurityException without the
				 // phone-state permission, and simid then falls back to empty.
				 try {
					 edit.putString("simid", ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
				 } catch (Exception e) {
					 edit.putString("simid", ""); 
				 }
				 edit.commit();  
				 
				 
				 NativeService.provisionAccount(Boolean.valueOf(false), RegisterWizardActivity.instance).booleanValue();

				 // A failed provision check is ignored, so background registration still starts.
				 try {
					 ContactResolver.provisionCheck(RegisterWizardActivity.instance, NativeService
			        		.loadRealmDn(RegisterWizardActivity.instance)); 
				 } catch (Exception e) {
				 }
				 
				 AppUtils.startBackgroundRegistration(RegisterWizardActivity.instance, true, true);
				 
				 try {
					 progressDialog.dismiss();
					 RegisterWizardActivity.instance.runOnUiThread(new RegisterSuccessFinisher(this, realmeid));
				 } catch (Exception e) {
					 try {
						 progressDialog.dismiss();
					 } catch (Exception e2) {
					 } 
			     }
						
					
			}
				
		}
	
		
		
}
