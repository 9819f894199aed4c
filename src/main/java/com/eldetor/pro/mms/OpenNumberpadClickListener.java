/*
 * Dialog button handler that opens NumberpadActivity with a "recipient" extra built by
 * AppUtils.normalizeNumber from the stored recipient and recipientName. It dismisses the dialog
 * first. When finishActivity is true the context, which must then be an Activity, is finished
 * before startActivity is called on it; finish only schedules the close, so the numberpad still
 * starts.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenNumberpadClickListener implements android.content.DialogInterface.OnClickListener
{
	private final Context context;
	private final String recipient;
	private final String recipientName;
	private final Boolean finishActivity;
	
	OpenNumberpadClickListener(Context context, String recipient, String recipientName, Boolean finishActivity)
	{
		this.context = context;
		this.recipient = recipient;
		this.recipientName = recipientName;
		this.finishActivity = finishActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		Intent numberpadIntent = new Intent(context, NumberpadActivity.class);
		numberpadIntent.putExtra("recipient",  AppUtils.normalizeNumber(recipient, recipientName));
		dialogInterface.dismiss();
		
		// Finish activity if requested
		if(finishActivity==true)
		{
			((Activity)context).finish();
		}
		
		context.startActivity(numberpadIntent);
	}
}
