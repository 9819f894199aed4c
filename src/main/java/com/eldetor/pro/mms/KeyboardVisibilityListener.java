package com.eldetor.pro.mms;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Infers the keyboard from the gap between the root view's height and the visible frame's bottom.
 */
final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HoudiniMmsActivity activity;
	private final View view;

	KeyboardVisibilityListener(HoudiniMmsActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public final void onGlobalLayout() {
		Rect rect = new Rect();
		this.view.getWindowVisibleDisplayFrame(rect);
		activity.rootView.getHeight();
		// Example: a root of 1920 with a visible bottom of 1200 stores 720 as keyboardHeight.
		int heightDiff = this.view.getRootView().getHeight() - rect.bottom;
		activity.keyboardHeight = heightDiff;

		// A gap over 290 px counts as the keyboard being shown. If the panel is open then,
		// showEmojiPanelFor is called with false.
		if (heightDiff > 290) {
			activity.keyboardVisible = true;
			if (activity.isEmojiShown()) {
				HoudiniMmsActivity.showEmojiPanelFor(this.activity, false);
			}
		} else {
			activity.keyboardVisible = false;
		}
	}
}
