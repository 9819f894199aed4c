/*
 * Empties the numberpad input on long press. Returning false leaves the long press unconsumed, so
 * ordinary click handling may still follow.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ClearNumberLongClickListener implements View.OnLongClickListener {
	final NumberpadActivity activity;

	ClearNumberLongClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view) {
		this.activity.inputText.setText("");
		return false;
	}
}
