package com.menu;

import android.view.MenuItem;

/**
 * Receives the item chosen in a ContextMenuHelper menu, under the name onMenuItemSelected.
 */
public interface OnMenuItemSelectedListener {
	void onMenuItemSelected(MenuItem item);
}
