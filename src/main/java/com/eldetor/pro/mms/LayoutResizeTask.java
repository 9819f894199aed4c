/*
 * Task meant to be posted. Its root-layout lookup goes through the static activity instance, while
 * dpToPxFor and the emoji panel come from the stored activity.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Sets the view's height from dpToPxFor, shows the emoji panel, then re-lays the
 * root layout.
 */
final class LayoutResizeTask implements Runnable {
    final HoudiniMmsActivity activity;
    private final View view;

    LayoutResizeTask(HoudiniMmsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        params.height = HoudiniMmsActivity.dpToPxFor(activity);
        // Reassigning the params is what makes the view pick up the new height; changing the field
        // alone does not request a layout.
        this.view.setLayoutParams(params);
        activity.emojiPanel.show();

        // Re-laying the root after the panel is shown lets the surrounding views account for the
        // changed height.
        RelativeLayout rootLayout = HoudiniMmsActivity.instance.findViewById(R.id.HoudiniMms);
        rootLayout.requestLayout();
        rootLayout.postInvalidate();
    }
}
