/*
 * A scroll listener bound to one list view. Only scroll-state changes run any code: they read the
 * first visible position and, when it is 0, the item count.
 */
package com.eldetor.pro.mms;

import android.widget.AbsListView;
import android.widget.ListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
   final android.app.Activity activity;
   private final ListView listView;

   ListScrollListener(android.app.Activity activity, ListView listView) {
      this.activity = activity;
      this.listView = listView;
   }

   /**
    * Per-frame scroll callbacks are ignored.
    */
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      int firstVisible = this.listView.getFirstVisiblePosition();
      if(firstVisible == 0) {
         this.listView.getCount();
      }

   }
}
