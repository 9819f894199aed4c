/*
 * Resizes a view to the emoji panel height reported by HoudiniMmsManyActivity, shows the emoji
 * panel, then asks the root layout to measure again and redraw.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.RelativeLayout;

final class LayoutHeightUpdater implements Runnable {
    final HoudiniMmsManyActivity activity;
    private final View view;

    LayoutHeightUpdater(HoudiniMmsManyActivity outer, View v) {
        activity = outer;
        view = v;
    }

    @Override
    public void run() {
        view.getLayoutParams().height = HoudiniMmsManyActivity.emojiPanelHeight(activity);
        // Setting the same params object back is what makes the view apply the new height.
        view.setLayoutParams(view.getLayoutParams());
        activity.emojiPanel.show();
        RelativeLayout layout = HoudiniMmsManyActivity.context.findViewById(R.id.HoudiniMmsMany);
        layout.requestLayout();
        layout.postInvalidate();
    }
}
