/*
 * Redraws the conversation list on the UI thread. It notifies whichever adapter
 * AdapterSwapRunnable last published in MessageStore.listAdapter, then invalidates the list's row
 * views so they rebind.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class AdapterRefreshRunnable
  implements Runnable
{
  AdapterRefreshRunnable(ConversationLoadRunnable conversationloadrunnable, ListView listview)
  {
    super();
    this.loader = conversationloadrunnable;
    listView = listview;
  }

  public final void run()
  {
    MessageStore.listAdapter.notifyDataSetChanged();
    listView.invalidateViews();
  }
  final ConversationLoadRunnable loader;
  private final ListView listView;
}
