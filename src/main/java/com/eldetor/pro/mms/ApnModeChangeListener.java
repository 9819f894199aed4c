/*
 * Switches the provider screen between its three modes when the radio group changes. Automatic and
 * select modes reset the selection, rebuild the list with an empty filter and show the list panel
 * while hiding the manual panel. Manual mode does the reverse and shows the stored mmsurl
 * preference. Views are read through the static SelectProviderActivity.instance, so that instance
 * must be set before the group can change.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

final class ApnModeChangeListener implements RadioGroup.OnCheckedChangeListener {
	
	final SelectProviderActivity activity;
	
	
	
	ApnModeChangeListener(SelectProviderActivity activity) {
		this.activity = activity;
	}
	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
	    	
			final RelativeLayout layout1 = SelectProviderActivity.instance.findViewById(R.id.relativeManualAPN);
			final RelativeLayout layout2 = SelectProviderActivity.instance.findViewById(R.id.relativeSelectAPN);
			SelectProviderActivity.instance.findViewById(R.id.textViewFilter);		
			
			final ListView listView = SelectProviderActivity.instance.findViewById(R.id.listView);
			activity.getSystemService("layout_inflater");
			// Empty string when no URL has been stored yet, and showManualUrl then receives that.
			final String url = activity.prefs.getString("mmsurl", "");
	    		    				    		
			switch (checkedId) {
	        case R.id.radioAutomaticAPN:	
					activity.resetSelection();   	                
	                activity.populateList(SelectProviderActivity.instance, listView, "");
	                listView.requestFocus();
	                
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);				
                    
                    break;
	            
	        case R.id.radioManualAPN:
                			
                		layout1.setVisibility(View.VISIBLE);	
                		layout2.setVisibility(View.GONE);
                		
                		activity.showManualUrl(url);
            			                
                		break;
                		
	        // Same steps as the automatic case; with no break, control runs on into the default
	        // case, which does nothing.
	        case R.id.radioSelectAPN:	
                
                		activity.resetSelection();   	                
                		activity.populateList(SelectProviderActivity.instance, listView, "");
                		listView.requestFocus();	
                        
                		layout1.setVisibility(View.GONE);
                		layout2.setVisibility(View.VISIBLE);	             
	        
	        default: 
        }
					
		}
		
}
