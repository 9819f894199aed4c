/*
 * TimerTask that SearchTextWatcher's Timer runs 500 ms after the last edit; it runs on the Timer's
 * background thread, so it passes the search work to the UI thread as a SearchUpdateRunnable.
 */
package com.eldetor.pro.mms;

import android.widget.EditText;

import java.util.TimerTask;

final class SearchDelayTask extends TimerTask {

	final SearchTextWatcher owner;
    private final EditText searchField;
    SearchDelayTask(SearchTextWatcher searchTextWatcher, EditText searchField)
    {
        super();
        owner = searchTextWatcher;
        this.searchField = searchField;
    }

    @Override
    public final void run()
    {

        // With no foreground InboxActivity the search is dropped.
        if(InboxActivity.foreground != null)
        {

            try
            {
                InboxActivity.foreground.runOnUiThread(new SearchUpdateRunnable(this, searchField));
            }
            catch (Exception e)
            {
            }
        }
    }
}
