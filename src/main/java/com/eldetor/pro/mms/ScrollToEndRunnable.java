package com.eldetor.pro.mms;

import android.widget.EditText;

/**
 * Puts the caret of the group name field after the smiley just inserted (insertPosition).
 */
final class ScrollToEndRunnable implements Runnable {

	final CreateGroupActivity activity;

	ScrollToEndRunnable(CreateGroupActivity createGroupActivity) {
		activity = createGroupActivity;
	}

	public final void run() {
		EditText editTextMessage = activity.findViewById(R.id.editTextMessage);
		editTextMessage.setSelection(CreateGroupActivity.insertPosition);
	}
}
