/*
 * Background Runnable that loads one conversation and hands it to the UI thread. run calls
 * loadList, which asks the MessageStore parent for the rows matching query and rowId, then posts a
 * ScrollRestoreTask to apply them to the list view. The context has to be an Activity, because it
 * is cast to one to reach runOnUiThread.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;

final class LoadListTask implements Runnable
{
    final MessageStore parent;
    private final Context context;
    private final ListView listView;
    private final LayoutInflater inflater;
    private final String query;
    private final long rowId;
    private final Boolean defaultScroll;
    private final Boolean scrollOnNew;
    
    LoadListTask(final MessageStore parent, final Context context, final ListView listView, final LayoutInflater inflater, final String query, final long rowId, final Boolean defaultScroll, final Boolean scrollOnNew) {
        this.parent = parent;
        this.context = context;
        this.listView = listView;
        this.inflater = inflater;
        this.query = query;
        this.rowId = rowId;
        this.defaultScroll = defaultScroll;
        this.scrollOnNew = scrollOnNew;
    }
    
    @Override
    public final void run() {
        this.loadList(this.context, this.listView, this.inflater, this.query, this.rowId, this.defaultScroll);
    }
    
    /**
     * Synchronized on this task object only, so it blocks concurrent runs of the same
     * LoadListTask; separate task objects can still load at the same time.
     */
    private synchronized void loadList(final Context context, final ListView listView, final LayoutInflater layoutInflater, final String s, final long n, final Boolean b) {
        final ArrayList conversation = this.parent.loadConversation(context, s, n);
        ((Activity)context).runOnUiThread(new ScrollRestoreTask(this, listView, context, layoutInflater, n, conversation, b, this.scrollOnNew));
    }
}
