package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Starts a fresh message on the many-recipient screen: the attachment list and the message field
 * are emptied.
 */
final class RefreshPreviewTask implements Runnable {
	final HoudiniMmsManyActivity activity;

	RefreshPreviewTask(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		HoudiniMmsManyActivity.clearAttachments(activity);
		((EditText) activity.findViewById(R.id.editTextMessage)).setText("");
	}
}
