package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Receives the SMS_DELIVER broadcast the system sends the default SMS app and hands the intent to
 * MmsDownloadTask on a worker thread. MmsReceiver does the same for WAP_PUSH_DELIVER (MMS).
 * SMS_RECEIVED, which every app may get, is handled the same way only while this app is not the
 * default SMS app and Settings' "receive_sms" is on; unless "pass_thru_sms" is on, it is then kept
 * from the other apps.
 */
public class SmsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (AppUtils.isDefaultSmsApp(context) || !prefs.getBoolean("receive_sms", true)) {
				return;
			}
			if (!prefs.getBoolean("pass_thru_sms", false)) {
				abortBroadcast();
			}
		}
		new Thread(new MmsDownloadTask(context, intent, new Handler(Looper.getMainLooper()))).start();
	}
}
