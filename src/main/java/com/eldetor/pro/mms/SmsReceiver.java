package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the SMS_DELIVER broadcast the system sends the default SMS app and hands the intent to
 * MmsDownloadTask on a worker thread. MmsReceiver does the same for WAP_PUSH_DELIVER (MMS).
 */
public class SmsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		new Thread(new MmsDownloadTask(context, intent, new Handler(Looper.getMainLooper()))).start();
	}
}
