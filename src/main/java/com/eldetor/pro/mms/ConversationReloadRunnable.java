/*
 * Rebuilds the inbox conversation list off the UI thread like ConversationLoadRunnable, but
 * without the threadFilter branch. It calls loadThreadList with true and appends phonebook matches
 * for a nonblank search. It hands a ReloadInboxListAdapter to ReloadAdapterSwapRunnable on the UI
 * thread, and starts a ContactPhotoLoader when MessageStore.loaderThread is empty.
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

final class ConversationReloadRunnable
  implements Runnable
{
  ConversationReloadRunnable(MessageStore messagestore, Context context, ListView listview, LayoutInflater layoutinflater, String s)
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

  private synchronized void loadList(Context context, ListView lv, LayoutInflater inflater, String search)
  {
    // mergeValues serves as both the item list and the adapter's backing list, so the phonebook
    // matches added below appear as rows.
    ArrayList mergeValues = owner.loadThreadList(context, search, true);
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
        ReloadInboxListAdapter adapter = new ReloadInboxListAdapter(this, context,mergeValues, inflater, mergeValues, search, context);
    ((Activity)context).runOnUiThread(new ReloadAdapterSwapRunnable(this, lv, adapter));

    // The shared loaderThread slot is checked under MessageStore.class, so these runnables start
    // only one photo loader of either kind at a time.
    synchronized (MessageStore.class)
    {
      if (MessageStore.loaderThread == null)
      {
        MessageStore.loaderThread = new ContactPhotoLoader(this, context, lv);
        MessageStore.loading = false;
        MessageStore.loaderThread.start();
      }
    }
  }

  final MessageStore owner;
  private final Context context;
  private final ListView listView;
  private final LayoutInflater inflater;
  private final String query;
}
