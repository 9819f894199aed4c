/*
 * Filters the provider list as the user types, rebuilding it 200 ms after the latest change.
 * Non-empty text hides the filter hint, cancels any pending timer on the activity and schedules a
 * ProviderFilterTimerTask with the current text. Empty text shows the hint, cancels the timer and
 * rebuilds the list at once with an empty filter. activity.filterTimer is the shared state that
 * lets each keystroke replace the previous pending update.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;

final class ProviderFilterTextWatcher implements TextWatcher {
	
	final SelectProviderActivity activity;

	private final EditText editText;


	ProviderFilterTextWatcher(SelectProviderActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		
		@Override
		public void afterTextChanged(Editable editable) {
    		   	
			try {
		        final TextView textView = activity.findViewById(R.id.textViewFilter);
				String filter = editText.getText().toString();
							
				if (filter.length() > 0) {
					textView.setVisibility(View.GONE);
					
					// Cancelling the old Timer drops the update scheduled by the previous
					// keystroke, so typing abc quickly leads to a single rebuild, for abc.
					if (activity.filterTimer != null) activity.filterTimer.cancel();
									       
					// Debounce the filter so the list is rebuilt only after typing pauses
					activity.filterTimer = new Timer();
					activity.filterTimer.schedule(new ProviderFilterTimerTask(this, filter), 200L);
					              	              	
				} else {
					 textView.setVisibility(View.VISIBLE);
					 if (activity.filterTimer != null) activity.filterTimer.cancel();
					 final ListView listView = SelectProviderActivity.instance.findViewById(R.id.listView);
			         activity.getSystemService("layout_inflater");	         
			         activity.populateList(SelectProviderActivity.instance, listView, "");					
				}
				
			} catch (Exception e) {
			}
		}
}
