/*
 * Runnable that reloads the conversation list with the current search text. It reads the search
 * field from the foreground InboxActivity, calls refreshThreadView with an empty query and that
 * text, then shows the left panel.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

final class RefreshContactListRunnable implements Runnable {
	final InboxActivity activity;
    private final InboxActivity context;
    RefreshContactListRunnable(InboxActivity p1, InboxActivity context)
    {
        activity = p1;
        this.context = context;
    }

	@Override
    public final void run()
{
		try {
			
        // The list view comes from context, but the search box below comes from the static
        // foreground activity.
        ListView lv2 = context.findViewById(R.id.listView);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MessageStore store2 = new MessageStore(context);			
        // A null foreground activity or view throws here; the exception is swallowed at the end,
        // so the rest of the refresh is skipped.
        EditText searchString = InboxActivity.foreground.findViewById(R.id.textViewSearch);
        String search = searchString.getText().toString();
        store2.refreshThreadView(context, lv2, inflater, "", search);
        // Both branches set the left panel VISIBLE, so the panel ends up visible whatever the
        // adapter count is.
        if (lv2.getAdapter().getCount() == 0) {
        	InboxActivity.instance.findViewById(R.id.btnLogo);
        	InboxActivity.instance.findViewById(R.id.textViewStatus);
        	LinearLayout leftPanel = InboxActivity.instance.findViewById(R.id.leftPanel);
        	
        	leftPanel.setVisibility(LinearLayout.VISIBLE);	
        	
        } else {
        	LinearLayout leftPanel = InboxActivity.instance.findViewById(R.id.leftPanel);
        	
        	leftPanel.setVisibility(LinearLayout.VISIBLE);	
        }
    
	} catch (Exception noy) { }		

    }
}
