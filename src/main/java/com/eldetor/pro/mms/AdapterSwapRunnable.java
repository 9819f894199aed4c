/*
 * Installs a freshly built adapter on the conversation list from the UI thread, then wakes the
 * avatar loader waiting on MessageStore.lock so it can process the rows the new list queued.
 */
package com.eldetor.pro.mms;

import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

final class AdapterSwapRunnable
  implements Runnable
{
  AdapterSwapRunnable(ConversationLoadRunnable conversationloadrunnable, ListView listview, ArrayAdapter arrayadapter)
  {
    super();
    this.loader = conversationloadrunnable;
    listView = listview;
    adapter = arrayadapter;
  }

  public final void run()
  {
    // Saving and restoring the list state around setAdapter keeps the user at the same scroll
    // position across the swap.
    Parcelable savedListState = listView.onSaveInstanceState();
    listView.setAdapter(adapter);
    listView.onRestoreInstanceState(savedListState);
    // Publishing the adapter lets AdapterRefreshRunnable and AvatarRefreshRunnable notify the
    // adapter now on screen.
    MessageStore.listAdapter = adapter;
    System.gc();

    // notify must be called while holding MessageStore.lock, and it runs only when
    // owner.listChanged is set.
    synchronized (MessageStore.lock)
    {
      if (loader.owner.listChanged) MessageStore.lock.notify();
    }
  }

  final ConversationLoadRunnable loader;
  private final ListView listView;
  private final ArrayAdapter adapter;
}
