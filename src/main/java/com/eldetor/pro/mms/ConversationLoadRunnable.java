/*
 * Runs off the UI thread to rebuild the inbox conversation list or, when MessageStore.threadFilter
 * is set, to update the typing marks in MessageStore.hiddenThreads. A rebuild loads the thread
 * list and appends phonebook matches for a nonblank search. It wraps them in an InboxListAdapter
 * that AdapterSwapRunnable installs on the UI thread, and starts an AvatarLoaderThread if none is
 * running. The typing path skips loading and posts AdapterRefreshRunnable so the rows redraw with
 * the new labels.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

final class ConversationLoadRunnable
  implements Runnable
{
  ConversationLoadRunnable(MessageStore messagestore, Context context, ListView listview, LayoutInflater layoutinflater, String s)
  {
    super();
    this.owner = messagestore;
    this.context = context;
    listView = listview;
    inflater = layoutinflater;
    query = s;
  }

  public final void run()
  {
    loadList(context, listView, inflater, query);
  }

  /**
   * Synchronization is on this instance, so two separate runnables are not serialized against each
   * other.
   */
  private synchronized void loadList(Context context, ListView lv, LayoutInflater inflater, String search)
  {
    if (MessageStore.threadFilter.length() <= 0) {
      ArrayList mergeValues = owner.loadThreadList(context, search, false);
      // Recipients already listed are gathered and passed with the search text to searchPhonebook,
      // and its results are appended after the threads.
      if ((search != null) && (search.trim().length() > 0))
      {
        HashSet threadIDs = new HashSet();
        for (ContentValues tmpCv : (ArrayList<ContentValues>) mergeValues) {
          threadIDs.add(tmpCv.getAsString("recipient"));
        }
        ArrayList phones = owner.searchPhonebook(search, threadIDs);
        mergeValues.addAll(phones);
      }

      boolean nicemode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nicemode", false);
      InboxListAdapter adapter = new InboxListAdapter(this, context, mergeValues, inflater, mergeValues, context, search);
      ((Activity)context).runOnUiThread(new AdapterSwapRunnable(this, lv, adapter));

      // Locking on MessageStore.class makes the null check and the start one step, so concurrent
      // loads start at most one loader.
      synchronized (MessageStore.class)
      {
        if (MessageStore.loaderThread == null)
        {
          MessageStore.loaderThread = new AvatarLoaderThread(this, context, lv);
          // loading is cleared before start so the new thread's first check of
          // MessageStore.loading does not end it at once.
          MessageStore.loading = false;
          MessageStore.loaderThread.start();
        }
      }
    }
    else
    {
      // A filter containing NotTyping removes the thread id left after stripping that marker, so
      // 42NotTyping removes 42. Any other filter is added as a typing thread id unless it is
      // already present.
      if (MessageStore.threadFilter.contains("NotTyping"))
          MessageStore.hiddenThreads.remove(MessageStore.threadFilter.replace("NotTyping", ""));
        else
          if (!MessageStore.hiddenThreads.contains(MessageStore.threadFilter))
            MessageStore.hiddenThreads.add(MessageStore.threadFilter);
      ((Activity)context).runOnUiThread(new AdapterRefreshRunnable(this, lv));
    }
  }

  final MessageStore owner;
  private final Context context;
  private final String query;
  private final ListView listView;
  private final LayoutInflater inflater;
}
