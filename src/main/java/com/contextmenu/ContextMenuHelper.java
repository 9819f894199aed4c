package com.contextmenu;

import android.app.Activity;

/**
 * Another name of com.menu.ContextMenuHelper, the attach menu helper.
 */
public class ContextMenuHelper extends com.menu.ContextMenuHelper {
	public ContextMenuHelper(Activity activity) {
		super(activity);
	}
}
