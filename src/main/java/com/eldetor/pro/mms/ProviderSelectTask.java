/*
 * Opens the preferences screen with request code 5 and an extra asking it to close once a provider
 * is chosen, then shows a long toast. The context must be an Activity because run casts it.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class ProviderSelectTask implements Runnable
{

	private final Context context;

	ProviderSelectTask(Context context)
	{

		this.context = context;

	}

	public final void run()
	{

		Intent myIntent = new Intent(this.context, Preferences.class);
		myIntent.putExtra("closeonselectprovider", true);
		((Activity) this.context).startActivityForResult(myIntent, 5);

		// notify user
		Toast.makeText(this.context, R.string.please_select_your_cell_provider, Toast.LENGTH_LONG).show();


	}
}
