/*
 * Runs on the UI thread after the search debounce. With filterMode 0 it reloads the conversation
 * view, passing the field's text as the search; in any other mode it calls refreshFiltered on the
 * activity.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;

final class SearchUpdateRunnable implements Runnable {
	
    final SearchDelayTask owner;
    private final EditText searchField;
    SearchUpdateRunnable(SearchDelayTask finalInboxdelayedrefresh, EditText finalSearch)
    {
        owner = finalInboxdelayedrefresh;
        searchField = finalSearch;
    }

	@Override
    public final void run()
{
		// Exceptions, such as a null foreground activity or list view, are swallowed, so a failed
		// search leaves the run silently.
		try {
		
		 if (searchField.getText() != null) {
		        ListView lv2 = InboxActivity.foreground.findViewById(R.id.listView);
		        MessageStore store2 = new MessageStore(InboxActivity.foreground);			
		        // owner.owner.activity goes from SearchDelayTask to SearchTextWatcher to reach the
		        // InboxActivity that holds filterMode.
		        LayoutInflater inflater = (LayoutInflater)owner.owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		        if (owner.owner.activity.filterMode == 0)
		        {
		        	String search = searchField.getText().toString();
		        	store2.refreshThreadView(InboxActivity.foreground, lv2, inflater, "", search);
		        	if (search.length() == 0) {
		        	}		        	
		        }
		        else owner.owner.activity.refreshFiltered();
		        
		    }
	} catch (Exception fail) { } 
    }
}
