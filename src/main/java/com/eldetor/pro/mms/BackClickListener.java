/*
 * Makes its button behave like the system back key by calling the numberpad activity's
 * onBackPressed.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	BackClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.onBackPressed();
	}
}
