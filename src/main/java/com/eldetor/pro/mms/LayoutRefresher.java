/*
 * Forces the HoudiniMmsMany root layout to measure again and redraw; postInvalidate also works
 * when run off the main thread.
 */
package com.eldetor.pro.mms;

import android.widget.RelativeLayout;

final class LayoutRefresher implements Runnable {
    final HoudiniMmsManyActivity activity;

    LayoutRefresher(HoudiniMmsManyActivity outer) {
        activity = outer;
    }

    @Override
    public void run() {
        RelativeLayout layout = HoudiniMmsManyActivity.context.findViewById(R.id.HoudiniMmsMany);
        layout.requestLayout();
        layout.postInvalidate();
    }
}
