/*
 * Builds an AttachmentListAdapter over the stored item list and passes it, with the list view, to
 * SetAdapterTask on the UI thread through runOnUiThread. run only forwards the constructor's
 * fields to buildAdapter, which is synchronized on this instance.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;

final class AttachmentListLoader implements Runnable
{
	final MessageStore parent;
	private final ListView listView;
	private final Context context;
	private final LayoutInflater inflater;
	private final ArrayList items;

	AttachmentListLoader(MessageStore msgStore, Context context, ListView listview, LayoutInflater layoutinflater, ArrayList arraylist)
	{
		parent = msgStore;
		this.context = context;
		listView = listview;
		inflater = layoutinflater;
		items = arraylist;
	}

	@Override
	public final void run()
	{
		buildAdapter(context, listView, inflater);
	}

	private synchronized void buildAdapter(Context context1, ListView listview, LayoutInflater layoutinflater)
	{
		ArrayList arraylist1 = items;
		PreferenceManager.getDefaultSharedPreferences(context1);
		// The same list fills both list arguments, so the adapter's base list and its row list are
		// one object. The cast below throws ClassCastException unless the context is an Activity.
		AttachmentListAdapter attachmentlistadapter = new AttachmentListAdapter(this, context1, arraylist1, layoutinflater, arraylist1, context1);
		((Activity)context1).runOnUiThread(new SetAdapterTask(this, listview, attachmentlistadapter));
	}
}
