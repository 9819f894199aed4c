package com.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.eldetor.pro.mms.R;

/**
 * Shows the attach menu (location, contact, video, music, gallery, camera) as a popup over the
 * activity's focused view, or its window when none has focus, and hands the chosen item to the
 * listener.
 */
public class ContextMenuHelper {
	private final Activity activity;
	private OnMenuItemClickListener listener;

	public ContextMenuHelper(Activity activity) {
		this.activity = activity;
	}

	public void setListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public void setListener(OnMenuItemSelectedListener listener) {
		this.listener = listener::onMenuItemSelected;
	}

	public void show() {
		View anchor = activity.getCurrentFocus();
		PopupMenu popup = new PopupMenu(activity, anchor != null ? anchor : activity.getWindow().getDecorView());
		Menu menu = popup.getMenu();
		menu.add(Menu.NONE, R.id.itemLocation, Menu.NONE, R.string.location);
		menu.add(Menu.NONE, R.id.itemContact, Menu.NONE, R.string.contact);
		menu.add(Menu.NONE, R.id.itemVideo, Menu.NONE, R.string.video);
		menu.add(Menu.NONE, R.id.itemMusic, Menu.NONE, R.string.music);
		menu.add(Menu.NONE, R.id.itemGallery, Menu.NONE, R.string.gallery);
		menu.add(Menu.NONE, R.id.itemCamera, Menu.NONE, R.string.camera);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				listener.onMenuItemClick(item);
				return true;
			}
		});
		popup.show();
	}
}
