/*
 * Runnable that reloads the list through MessageStore.refreshCallLogView for the given mode. It
 * reads the search text from the foreground InboxActivity and passes it with mode, true and an
 * empty query, then shows the left panel.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

final class RefreshListFilteredRunnable implements Runnable {
	final InboxActivity activity;
    private final InboxActivity context;
    private final int mode;
    RefreshListFilteredRunnable(InboxActivity p1, InboxActivity context, int mode)
    {
        activity = p1;
        this.context = context;
        this.mode = mode;
    }

	@Override
    public final void run()
{
		// Any exception, such as a null foreground activity, list view or adapter, is swallowed
		// and ends the run without any message.
		try {
	    
        ListView lv2 = context.findViewById(R.id.listView);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MessageStore store2 = new MessageStore(context);			
        EditText searchString = InboxActivity.foreground.findViewById(R.id.textViewSearch);		
        String search = searchString.getText().toString();
        int searchSize = search.length();
        // mode is forwarded unchanged, and this class does not check its range.
        store2.refreshCallLogView(context, lv2, inflater, mode, true, "", search);
        // Both branches set the left panel VISIBLE, so an empty list gives the same result as a
        // filled one.
        if (lv2.getAdapter().getCount() == 0) {
        	
        	LinearLayout leftPanel = InboxActivity.instance.findViewById(R.id.leftPanel);
        	
        	leftPanel.setVisibility(LinearLayout.VISIBLE);	
        	
        } else {
        	LinearLayout leftPanel = InboxActivity.instance.findViewById(R.id.leftPanel);
       	
        	leftPanel.setVisibility(LinearLayout.VISIBLE);	
        }
    
		} catch (Exception noy) { }
    }
}
