/*
 * Checks the phone number as the user types. After any edit it sums the trimmed lengths of the
 * country code and number fields, colours the length counter, and enables Next only when the total
 * is at least 11. When the edited text belongs to the country code field and pickerState is 0, it
 * also swaps the flag for the one matching the typed code. Any exception is reported to
 * Crittercism instead of reaching the input framework.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import java.util.Arrays;

final class PhoneNumberTextWatcher implements TextWatcher {
	
	final RegisterWizardActivity activity;
	
	
	private PhoneNumberTextWatcher(RegisterWizardActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Package code builds the watcher through this overload; the byte argument is not read.
	 */
	PhoneNumberTextWatcher(RegisterWizardActivity activity0, byte ignored) {
		this(activity0);
	}
	
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			
            try {
            				        		
            	if (RegisterWizardActivity.instance != null) {
            		       
        		int len1 = activity.countryCodeView.getText().toString().trim().length();
        		int len2 = activity.numberView.getText().toString().trim().length();
        		int len = len1 + len2;
        		
        		final Button next = RegisterWizardActivity.instance.findViewById(R.id.buttonNext);  	        		
        		// Example: code 1 plus a 10-digit number gives 11, shown green with OK; 12 turns
        		// yellow with a confirmation prompt and Next stays enabled; 10 turns red and
        		// disables Next.
        		if (len == 11) {	
	        		activity.lengthCounter.setTextColor(Color.GREEN);
	        		activity.lengthCounter.setText(Integer.toString(len) + "/11  OK");
	        		if (!next.isEnabled()) next.setEnabled(true); 
        		} else if (len > 11) {
        			activity.lengthCounter.setTextColor(Color.YELLOW);
        			activity.lengthCounter.setText(Integer.toString(len) + "/11 " + RegisterWizardActivity.instance.getResources().getString(R.string.are_you_sure)); 
            		if (!next.isEnabled()) next.setEnabled(true); 
        		} else {
        			activity.lengthCounter.setTextColor(Color.RED);
        			activity.lengthCounter.setText(Integer.toString(len) + "/11  !");
        			if (next.isEnabled()) next.setEnabled(false);
        		}
            	
        		
        		// Identifies the country code field by comparing the hash code of its text with
        		// the hash code of the edited text.
        		if (activity.countryCodeView.getText().hashCode() == editable.hashCode()) {
			 		   if (activity.pickerState == 0) {
					            	
						 		// A known code shows the flag at the same index, and any other
						 		// code shows the unknown flag. countryCodes and countryFlags must
						 		// be index-aligned.
						 		if (Arrays.asList(activity.countryCodes).contains(activity.countryCodeView.getText().toString().trim())) { 
						    	
						    		for (int i = 0;i < activity.countryCodes.length; i++) {
						    			if (activity.countryCodes[i].equals(activity.countryCodeView.getText().toString().trim())) {
						    				activity.flagView.setImageResource(activity.countryFlags[i]);
						    			}
						    		}
						    	
						    	} else {
						    			activity.flagView.setImageResource(R.drawable._unknown);    		
						    	}
						 		
		       		}
        		}
        		
            	}
            } catch (Exception e) {
            	Crittercism.logHandledException(e);
        	}
		}
}
