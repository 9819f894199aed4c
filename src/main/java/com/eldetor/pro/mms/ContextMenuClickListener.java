/*
 * Opens the numberpad activity's context menu for the tapped view on an ordinary tap.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ContextMenuClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	ContextMenuClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.openContextMenu(view);
	}
}
