/*
 * Long-pressing dial skips DialClickListener's routing checks and dials the digits-only input
 * directly. Returning true consumes the event, so no click follows.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class DialLongClickListener implements View.OnLongClickListener {
	final NumberpadActivity activity;

	DialLongClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view) {
		String number = this.activity.inputText.getText().toString().replaceAll("[^0-9]", "");
		NumberpadActivity.dialNumber(this.activity, number);
		return true;
	}
}
