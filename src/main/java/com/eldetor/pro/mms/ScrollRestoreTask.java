/*
 * Runs on the UI thread once a conversation has loaded. It first records a scroll anchor and how
 * near the user was to the end of the list. It then swaps in the new rows through
 * MessageStore.showMessageAdapter. Finally it either restores the old position or posts a
 * ScrollToBottomTask.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

final class ScrollRestoreTask implements Runnable
{
    final LoadListTask parent;
    private final ListView listView;
    private final Context context;
    private final LayoutInflater inflater;
    private final long rowId;
    private final ArrayList items;
    private final Boolean defaultScroll;
    private final Boolean scrollOnNew;
    
    ScrollRestoreTask(final LoadListTask parent, final ListView listView, final Context context, final LayoutInflater inflater, final long rowId, final ArrayList items, final Boolean defaultScroll, final Boolean scrollOnNew) {
        this.parent = parent;
        this.listView = listView;
        this.context = context;
        this.inflater = inflater;
        this.rowId = rowId;
        this.items = items;
        this.defaultScroll = defaultScroll;
        this.scrollOnNew = scrollOnNew;
    }
    
    @Override
    public final void run() {
        // The saved state is discarded; the anchor below is what gets restored.
        this.listView.onSaveInstanceState();
        // The anchor is a position plus the pixel offset of its top edge, which
        // setSelectionFromTop needs.
        int pos = this.listView.getFirstVisiblePosition();
        final View child = this.listView.getChildAt(0);
        int n;
        if (child == null) {
            n = 0;
        }
        else {
            n = child.getTop();
        }
        // first row is partly scrolled off: anchor on the next one
        if (n < 0 && this.listView.getChildAt(1) != null) {
            pos++;
            n = this.listView.getChildAt(1).getTop();
        }
        int count;
        if (this.listView.getAdapter() != null) {
            count = this.listView.getAdapter().getCount();
        }
        else {
            // -1 marks the case where no adapter is set yet, before the first load.
            count = -1;
        }
        // -1 when no row is visible.
        final int n4 = this.listView.getLastVisiblePosition() - this.listView.getHeaderViewsCount();
        this.parent.parent.showMessageAdapter(this.context, this.listView, this.inflater, this.rowId, this.items);
        final Boolean b2 = this.defaultScroll;
        this.listView.getCount();
        // keep the position when the user is more than two rows away from the end
        final Boolean b = count - n4 > 2 && n4 >= 0 ? Boolean.valueOf(true) : b2;
        // Nothing visible always leads to scrolling to the bottom.
        final Boolean b3 = n4 == -1 ? Boolean.valueOf(false) : b;
        // Read without a null check, so showMessageAdapter has to leave an adapter on the list.
        final int count2 = this.listView.getAdapter().getCount();
        if (b3) {
            if (this.scrollOnNew) {
                if (count != -1) {
                    // Selects the row whose index equals the number of rows added: going from 50
                    // to 53 rows selects position 3.
                    this.listView.setSelection(count2 - count);
                }
                else {
                    this.listView.setSelectionFromTop(pos, n);
                }
            }
            else {
                this.listView.setSelectionFromTop(pos, n);
            }
        }
        else {
            // Posted instead of run directly, so it runs after the list has laid out the new
            // adapter.
            this.listView.post(new ScrollToBottomTask(this, this.listView));
        }
    }
}
