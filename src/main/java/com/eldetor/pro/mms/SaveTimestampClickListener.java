/*
 * Dialog button handler that stores the current time, formatted as text, under the
 * "displayUnlimitedWifiCalling" preference.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.Date;

final class SaveTimestampClickListener implements android.content.DialogInterface.OnClickListener
{
	private final Context context;
	
	SaveTimestampClickListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Time today = new Time();
		today.setToNow();
		String format = "yyyy-MM-dd kk:mm:ss";
		String date = DateFormat.format(format, new Date()).toString();
		SharedPreferences pp = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor edit = pp.edit();
		// Store the current time
		edit.putString("displayUnlimitedWifiCalling", date);
		// commit writes synchronously, so the value is stored by the time the click handler
		// returns.
		edit.commit();
	}
}
