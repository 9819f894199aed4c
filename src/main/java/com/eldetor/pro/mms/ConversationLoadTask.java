/*
 * Loads a conversation's message list off the UI thread and shows it in a ListView. onPreExecute
 * saves the list's scroll state. doInBackground calls MessageStore.loadConversation with the
 * filter and thread id. onPostExecute hands the rows to showMessageAdapter and then either
 * restores the saved state or scrolls to the last row. The caller sets the fields before execute;
 * restoreState is unboxed, so it must be non-null.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.ArrayList;

public final class ConversationLoadTask extends AsyncTask
{
	/**
	 * Returns an empty list if loading throws; the error is logged.
	 */
	private ArrayList loadList()
	{
		ArrayList localArrayList = null;
		try
		{
			localArrayList = this.loader.loadConversation(this.context, this.filter, this.threadId);
		}
		catch (Exception localException)
		{
			Log.e("ConversationLoadTask", "Failed to load conversation " + this.threadId, localException);
			localArrayList = new ArrayList();
		}
		return localArrayList;
	}

	MessageStore loader;
	Context context;
	String filter;
	LayoutInflater inflater;
	ListView listView;
	long threadId;
	Boolean restoreState;
	Parcelable listState;
	/**
	 * Shared by all tasks; each completed load sets it to false.
	 */
	public static Boolean isLoading = true;

	protected final Object doInBackground(Object[] paramArrayOfObject)
	{
		return loadList();
	}

	protected final void onPostExecute(Object paramObject)
	{
		ArrayList localArrayList = (ArrayList)paramObject;
		if (!isLoading.booleanValue());
		try
		{
			isLoading = false;
			this.loader.showMessageAdapter(this.context, this.listView, this.inflater, this.threadId, localArrayList);
			if (this.restoreState.booleanValue()) {
				this.listView.onRestoreInstanceState(this.listState);
			}
			else {
				// Without restored state, the list moves to its last row.
				this.listView.setSelection(this.listView.getCount() - 1);
			}
		}
		catch (Exception localException)
		{
		}
	}

	protected final void onPreExecute()
	{
		this.listState = this.listView.onSaveInstanceState();
		super.onPreExecute();
	}
}
