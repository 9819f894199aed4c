package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * Emails the conversation with the current recipient, with or without its attachments.
 */
final class EmailThreadClickListener implements DialogInterface.OnClickListener {
	final HoudiniMmsManyActivity activity;
	private final boolean withAttachments;

	EmailThreadClickListener(HoudiniMmsManyActivity activity, boolean withAttachments) {
		this.activity = activity;
		this.withAttachments = withAttachments;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.emailThread(withAttachments);
	}
}
