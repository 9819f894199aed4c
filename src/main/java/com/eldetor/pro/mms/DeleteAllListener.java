package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * Confirms "delete all" on the many-recipient screen: every listed recipient is removed and the
 * list is reloaded.
 */
final class DeleteAllListener implements DialogInterface.OnClickListener {
	final HoudiniMmsManyActivity activity;

	DeleteAllListener(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MessageStore.clearContactEntries("");
		activity.refreshInviteState();
	}
}
