/*
 * Forwards every tap on its view to the numberpad activity's contact picker and keeps no state of
 * its own.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	ActionClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.pickContact();
	}
}
