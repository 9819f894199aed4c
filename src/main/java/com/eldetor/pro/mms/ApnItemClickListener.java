/*
 * Reacts to a tap on a provider row. It reads the provider name from the row's tag and looks it up
 * in the parallel name and URL arrays that the checked radio button selects. Each match opens a
 * Yes/No dialog carrying the URL with a mode suffix, and ApnConfirmClickListener or
 * ApnCancelClickListener handles the answer. Nothing happens while SelectProviderActivity.instance
 * is null.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

final class ApnItemClickListener implements AdapterView.OnItemClickListener {

	final SelectProviderActivity activity;


	ApnItemClickListener(SelectProviderActivity activity) {
		this.activity = activity;
	}

	
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			if (SelectProviderActivity.instance != null) {
														
				final RadioButton btn1  = SelectProviderActivity.instance.findViewById(R.id.radioAutomaticAPN);
		    	final RadioButton btn2  = SelectProviderActivity.instance.findViewById(R.id.radioSelectAPN);
		    	SelectProviderActivity.instance.findViewById(R.id.editText);
		    		
		    	try {
		    		// Rows carry their provider name as the view tag; a non-String tag throws
		    		// ClassCastException, which the catch below logs.
		    		final String apnName = (String) view.getTag();
			    	String[] providerNames;
			    	String[] providerUrls;
						    		
		    		if (btn1.isChecked()) {
		    			providerNames = SelectProviderActivity.autoNames;
		    			providerUrls = SelectProviderActivity.autoUrls;
		    		} else {
		    			providerNames = SelectProviderActivity.manualNames;
		    			providerUrls = SelectProviderActivity.manualUrls;
		    		}
							 				    		 		
		    		// Names match case-insensitively, and the loop does not stop at the first hit,
		    		// so duplicate names open one dialog each.
		    		for (int i = 0;i < providerNames.length; i++) {
		    			if (providerNames[i].equalsIgnoreCase(apnName)) {
		    			
		    				String apnUrl = providerUrls[i];
		    				if (Build.VERSION.SDK_INT > 16 && btn1.isChecked()) apnUrl = AppUtils.resolveMmsProviderUrl(SelectProviderActivity.instance, apnUrl);
		    				// Example: URL u becomes u|Select when select mode is checked, or
		    				// u|Automatic when automatic mode is checked, and stays u if neither
		    				// is checked.
		    				if (btn2.isChecked()) apnUrl += "|Select";
		    				else if (btn1.isChecked()) apnUrl += "|Automatic";
		    			
		    				SelectProviderActivity.instance.findViewById(R.id.listView);
		    					    		
		    				final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		    					.setTitle(apnName)
		    					.setMessage(R.string.are_you_sure);
				    			 		
		    				builder.setPositiveButton("Yes", new ApnConfirmClickListener(this, apnUrl));
		    				builder.setNegativeButton("No", new ApnCancelClickListener(this));
		    				builder.show();   		
		    								    		 		
		    			}
		    		}
		    			
			    } catch (Exception e) {
			    	Log.e("ApnItemClickListener", "Failed to handle provider selection", e);
				}
				
		    }
		        
		}
}
