package com.eldetor.pro.mms;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Base of the app's screens. It counts the screens in the foreground, which NativeService
 * reports as its user count. The chat shows the picture chosen in Settings ("backgroundimage")
 * behind its messages; without one, or once its file is gone, its layout's own background.
 */
public class MyActivity extends Activity {

	static int foregroundCount = 0;

	private Drawable ordinaryBackground;

	@Override
	protected void onResume() {
		super.onResume();
		foregroundCount++;
		View chat = this instanceof HoudiniMmsActivity ? findViewById(R.id.HoudiniMms) : null;
		if (chat != null) {
			if (ordinaryBackground == null) {
				ordinaryBackground = chat.getBackground();
			}
			Drawable picture = Drawable.createFromPath(PreferenceManager.getDefaultSharedPreferences(this).getString("backgroundimage", ""));
			chat.setBackground(picture != null ? picture : ordinaryBackground);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		foregroundCount--;
	}
}
