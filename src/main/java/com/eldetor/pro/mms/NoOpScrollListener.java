package com.eldetor.pro.mms;

import android.widget.AbsListView;

/**
 * A scroll listener with empty callbacks. Attaching it makes scrolling trigger nothing. The
 * activity reference it stores is unused.
 */
final class NoOpScrollListener implements AbsListView.OnScrollListener {
   final HoudiniMmsActivity activity;

   NoOpScrollListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   public final void onScrollStateChanged(AbsListView view, int scrollState) {
   }
}
