/*
 * Debounces recipient typing in the many-recipients screen. Every change clears the recipient
 * label; after each edit any pending timer is cancelled and a SearchDebounceTask with the latest
 * text is scheduled on a fresh Timer.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Timer;

final class ManyMessageTextWatcher implements TextWatcher {
	final HoudiniMmsManyActivity activity;

	ManyMessageTextWatcher(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		((TextView) activity.findViewById(R.id.textViewRecipient)).setText("");
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public final void afterTextChanged(Editable editable) {
		String str = editable.toString();

		// Cancelling the old Timer drops its pending search, so only the last edit within the
		// delay is searched.
		if (activity.searchTimer != null) {
			activity.searchTimer.cancel();
		}

		// Empty text with no recipient schedules nothing.
		if ((str.length() != 0) || (HoudiniMmsManyActivity.recipient != null)) {
			activity.searchTimer = new Timer();

			int i = 1000;

			// Text longer than 10 characters is searched at once. For example, 11 characters gives
			// a 0 ms delay, while 10 characters gives 1000 ms.
			if (str.length() > 10) {
				i = 0;
			}

			activity.searchTimer.schedule(new SearchDebounceTask(this, str), i);
		}
	}
}
