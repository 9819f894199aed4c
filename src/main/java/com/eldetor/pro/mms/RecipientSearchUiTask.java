/*
 * UI-thread half of the delayed recipient lookup. It cancels its timer task and, for queries of
 * ten or more characters, resolves the recipient. It then adds that recipient as a contact, or, if
 * the number is the user's own, shows a warning and clears the field.
 */
package com.eldetor.pro.mms;

import android.widget.AutoCompleteTextView;
import android.widget.Toast;

final class RecipientSearchUiTask implements Runnable {

	final RecipientSearchTask searchTask;
	private final String query;

	RecipientSearchUiTask(RecipientSearchTask recipientSearchTask, String s) {
		searchTask = recipientSearchTask;
		query = s;
	}

	public final void run() {
		try {
			searchTask.cancel();
			// Shorter input, such as a nine-digit number, is ignored, and any error is swallowed.
			if (query.length() >= 10) {
				searchTask.watcher.activity.resolveRecipient();
				if (CreateGroupActivity.recipientNumber != null)
					if (CreateGroupActivity.recipientNumber.equalsIgnoreCase(NativeService.realmDn)) {
						Toast.makeText(searchTask.watcher.activity, R.string.no_need_to_add_yourself_to_the_group, Toast.LENGTH_LONG).show();
						((AutoCompleteTextView) searchTask.watcher.activity.findViewById(R.id.autoCompleteTextViewRecipient)).setText("");
					} else {
						searchTask.watcher.activity.addContact();
					}
			}
		} catch (Exception e) {
		}
	}
}
