package com.eldetor.pro.mms;

import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Re-enables the message field and the send button, e.g. while the number completion screen is
 * open for a recipient just added.
 */
final class ClearAttachmentTask implements Runnable {
	final HoudiniMmsManyActivity activity;

	ClearAttachmentTask(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		EditText messageInput = activity.findViewById(R.id.editTextMessage);
		ImageButton sendButton = activity.findViewById(R.id.btnSend);
		messageInput.setEnabled(true);
		sendButton.setEnabled(true);
		sendButton.setBackgroundResource(R.drawable.new_send_green_right);
	}
}
