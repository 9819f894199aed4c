/*
 * Watches layout passes of the many-recipient screen to infer whether the soft keyboard is open.
 * It stores the keyboard height and visibility on HoudiniMmsManyActivity and hides the emoji panel
 * when the keyboard appears.
 */
package com.eldetor.pro.mms;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class ManyKeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HoudiniMmsManyActivity activity;
    private final View rootView;

    ManyKeyboardVisibilityListener(HoudiniMmsManyActivity outer, View view) {
        activity = outer;
        rootView = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        activity.rootView.getHeight();
        // Root height minus the bottom of the visible frame: for example, 1920 minus 1200 gives
        // 720, which is over the 290 pixel threshold and counts as open.
        int keyboardHeight = rootView.getRootView().getHeight() - visibleRect.bottom;
        activity.keyboardHeight = keyboardHeight;

        if (keyboardHeight > 290) {
            activity.keyboardVisible = true;
            if (activity.isEmojiPanelShown()) {
                HoudiniMmsManyActivity.setEmojiPanelVisibleFor(activity, false);
            }
        } else {
            activity.keyboardVisible = false;
        }
    }
}
