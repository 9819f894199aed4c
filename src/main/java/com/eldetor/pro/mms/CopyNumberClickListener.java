/*
 * Copies the displayed contact number into the input field. It then moves the cursor past its last
 * character, so further digits are appended.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class CopyNumberClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	CopyNumberClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.inputText.setText(this.activity.personNumberView.getText().toString());
		this.activity.inputText.setSelection(this.activity.inputText.getText().toString().length());
	}
}
