package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Puts the caret back at the remembered position after a smiley was inserted into the message.
 */
final class CursorPositionTask implements Runnable {
	final HoudiniMmsManyActivity activity;

	CursorPositionTask(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		EditText messageInput = activity.findViewById(R.id.editTextMessage);
		messageInput.setSelection(HoudiniMmsManyActivity.cursorPosition);
	}
}
