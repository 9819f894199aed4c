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

			// Ten or more characters are treated as a typed number: the recipient is cleared, the
			// typed number is resolved, added to the recipients and the list refreshed. Exactly 10
			// still waited 1000 ms.
			if (text.length() >= 10) {
				HoudiniMmsManyActivity.recipient = "";
				HoudiniMmsManyActivity.recipientName = "";

				HoudiniMmsManyActivity.resolveRecipientFor(parent.parent.activity, true);
				HoudiniMmsManyActivity.addRecipientFor(parent.parent.activity, true);

				parent.parent.activity.refreshInviteState();
			} else {
				HoudiniMmsManyActivity.resolveRecipientFor(parent.parent.activity, false); }
		} catch (Exception ignored) {
		}
	}
}
