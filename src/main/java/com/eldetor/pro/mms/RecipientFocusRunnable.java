/*
 * Gives input focus to the recipient autocomplete field. GroupMembersUiUpdater posts it to that
 * view when an existing group is being edited.
 */
package com.eldetor.pro.mms;

import android.widget.AutoCompleteTextView;

final class RecipientFocusRunnable implements Runnable {

	final GroupMembersUiUpdater updater;
	private final AutoCompleteTextView view;

	RecipientFocusRunnable(GroupMembersUiUpdater uiUpdater, AutoCompleteTextView autocompletetextview) {
		updater = uiUpdater;
		view = autocompletetextview;
	}

	public final void run() {
		view.requestFocus();
	}
}
