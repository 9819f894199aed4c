/*
 * Debounces typing in the inbox search field: each edit cancels the activity's shared Timer and
 * schedules a new SearchDelayTask 500 ms out. For example, keystrokes at 0, 200 and 400 ms give
 * one search at about 900 ms.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;

final class SearchTextWatcher implements TextWatcher {
	final InboxActivity activity;
    private final EditText searchField;
    SearchTextWatcher(InboxActivity p1, EditText searchField)
    {
        activity = p1;
        this.searchField = searchField;
    }

	@Override
    public final void afterTextChanged(Editable arg0)
{
		// restart the debounce timer on every change
        if (activity.timer != null) {
            activity.timer.cancel();
            activity.timer.purge();
        }
        // A new Timer is needed because a cancelled Timer rejects new tasks.
        activity.timer = new Timer();
        Timer timer1 = activity.timer;
        SearchDelayTask search = new SearchDelayTask(this, searchField);
        timer1.schedule(search, 500);
  	}

	@Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
{
    }

	@Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
{
    }
}
