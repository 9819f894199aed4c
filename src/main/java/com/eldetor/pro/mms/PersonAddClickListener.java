package com.eldetor.pro.mms;

import android.view.View;

/**
 * Tap on the dial pad's "new contact" text: opens the contact editor for the typed number.
 */
final class PersonAddClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	PersonAddClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.openContactEditor();
	}
}
