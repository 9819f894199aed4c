/*
 * Wraps one ListView.setAdapter call as a Runnable, so the attach can be handed to another thread,
 * such as the UI thread, and run later.
 */
package com.eldetor.pro.mms;

import android.widget.ArrayAdapter;
import android.widget.ListView;

final class SetAdapterTask implements Runnable
{
    final AttachmentListLoader parent;
    private final ListView listView;
    private final ArrayAdapter adapter;
    
    SetAdapterTask(final AttachmentListLoader parent, final ListView listView, final ArrayAdapter adapter) {
        this.parent = parent;
        this.listView = listView;
        this.adapter = adapter;
    }
    
    @Override
    public final void run() {
        this.listView.setAdapter(this.adapter);
    }
}
