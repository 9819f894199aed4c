/*
 * Opens the preferences screen with "providers" under the "Value1" extra and shows a long toast
 * asking the user to pick a cell provider. The owning MmsDownloadTask supplies the context, and
 * the static HoudiniMmsActivity.prefs field is refreshed from it before the launch.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class CellProviderSettingsRunnable implements Runnable
{
	final MmsDownloadTask task;
	
	CellProviderSettingsRunnable(MmsDownloadTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void run()
	{
		HoudiniMmsActivity.prefs = PreferenceManager.getDefaultSharedPreferences(task.context);

		Intent preferencesIntent = new Intent(task.context, Preferences.class);
		preferencesIntent.putExtra("Value1", "providers");
		HoudiniMmsActivity.prefs.edit().commit();
		// The launch goes through the static HoudiniMmsActivity.instance, which must be set;
		// request code 5 marks this launch in that activity's result callback.
		HoudiniMmsActivity.instance.startActivityForResult(preferencesIntent, 5);
		
		Toast toast = Toast.makeText(HoudiniMmsActivity.instance, R.string.please_select_your_cell_provider, Toast.LENGTH_LONG);
		toast.show();
	}
}
