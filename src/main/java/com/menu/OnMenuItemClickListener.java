package com.menu;

import android.view.MenuItem;

/**
 * Receives the item chosen in a ContextMenuHelper menu.
 */
public interface OnMenuItemClickListener {
	void onMenuItemClick(MenuItem item);
}
