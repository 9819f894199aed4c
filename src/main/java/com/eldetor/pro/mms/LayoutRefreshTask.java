/*
 * Requests a new layout pass and a redraw of the root layout, which is looked up through the
 * static activity instance.
 */
package com.eldetor.pro.mms;

import android.widget.RelativeLayout;

final class LayoutRefreshTask implements Runnable {
    final HoudiniMmsActivity activity;

    LayoutRefreshTask(HoudiniMmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RelativeLayout rootLayout = HoudiniMmsActivity.instance.findViewById(R.id.HoudiniMms);

        rootLayout.requestLayout();
        rootLayout.postInvalidate();
    }
}
