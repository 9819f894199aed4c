package com.eldetor.pro.mms;

final class SearchResultTask implements Runnable {
	final SearchDebounceTask parent;

	private final String text;

	SearchResultTask(SearchDebounceTask parent, String text) {
		this.parent = parent;
		this.text = text;
	}

@Override
	public final void run() {
		try {
			// Cancelling the spent task keeps it from running again.
			parent.cancel();

			// Ten or more characters are treated as a typed number: the selection is cleared,
			// suggestions refresh, recipients are enabled and it is applied. Exactly 10 still
			// waited 1000 ms.
			if (text.length() >= 10) {
				HoudiniMmsManyActivity.selectedNumber = "";
				HoudiniMmsManyActivity.selectedName = "";

				HoudiniMmsManyActivity.refreshRecipientSuggestions(parent.parent.activity, true);
				HoudiniMmsManyActivity.setRecipientsEnabled(parent.parent.activity, true);

				parent.parent.activity.applyRecipient();
			} else {
				HoudiniMmsManyActivity.refreshRecipientSuggestions(parent.parent.activity, false); }
		} catch (Exception ignored) {
		}
	}
}
