/*
 * Scrolls a ListView to its last row. It then smooth-scrolls by however many pixels that row still
 * extends past the bottom, and asks for the selected row plus 46 pixels below it to be on screen.
 * ScrollRestoreTask posts it after a new adapter is set.
 */
package com.eldetor.pro.mms;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

final class ScrollToBottomTask implements Runnable
{
    final ScrollRestoreTask parent;
    private final ListView listView;
    
    ScrollToBottomTask(final ScrollRestoreTask parent, final ListView listView) {
        this.parent = parent;
        this.listView = listView;
    }
    
    @Override
    public final void run() {
        this.listView.setSelection(this.listView.getCount() - 1);
        final View selectedView = this.listView.getSelectedView();
        final int n = this.listView.getFirstVisiblePosition() - this.listView.getHeaderViewsCount();
        final int n2 = this.listView.getLastVisiblePosition() - this.listView.getHeaderViewsCount();
        // Headers cancel out of the difference, which is the child index of the last visible row.
        final View child = this.listView.getChildAt(n2 - n);
        if (child != null) {
            final int top = child.getTop();
            // Pixels by which the last row sticks out past the list: top 900, height 200 and list
            // height 1000 give 100, scrolled over 200 ms.
            final int n3 = child.getMeasuredHeight() + top - this.listView.getMeasuredHeight();
            if (n3 > 0) {
                this.listView.smoothScrollBy(n3, 200);
            }
        }
        if (selectedView != null) {
            // Extends the selected view's bounds by 46 pixels at the bottom; true asks for the
            // move to happen immediately.
            final Rect rect = new Rect(selectedView.getLeft(), selectedView.getTop(), selectedView.getRight(), selectedView.getBottom() + 46);
            this.listView.requestChildRectangleOnScreen(selectedView, rect, true);
        }
    }
}
