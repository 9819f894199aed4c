package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Deletes one message together with its attachment, then reloads the recipient list of the
 * many-recipient screen.
 */
final class ManyDeleteMessageListener implements DialogInterface.OnClickListener {
	final HoudiniMmsManyActivity activity;
	private final long messageId;

	ManyDeleteMessageListener(HoudiniMmsManyActivity activity, long messageId) {
		this.activity = activity;
		this.messageId = messageId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new MessageStore(activity).deleteMessage(messageId, true);
		activity.refreshInviteState();
		Toast.makeText(activity, R.string.Message_deleted, Toast.LENGTH_SHORT).show();
	}
}
