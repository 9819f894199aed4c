package com.eldetor.pro.mms;

import android.view.View;

/**
 * The dial pad's backspace: removes the character before the cursor. A long press on the same
 * button clears the whole number (ClearNumberLongClickListener).
 */
final class DeleteClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	DeleteClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		int cursor = this.activity.inputText.getSelectionStart();
		if(cursor > 0) {
			this.activity.inputText.getText().delete(cursor - 1, cursor);
		}
	}
}
