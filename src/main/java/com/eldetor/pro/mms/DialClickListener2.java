/*
 * Dialog button handler that calls a number built by AppUtils.normalizeNumber from the stored
 * country code and number, then dismisses the dialog. When finishActivity is true it also finishes
 * the stored context, which must then be an Activity. It then tries to finish the static
 * NumberpadActivity.instance, and any failure there, such as that field being null, is ignored.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialClickListener2 implements android.content.DialogInterface.OnClickListener
{
	private final String countryCode;
	private final String number;
	private final Context context;
	private final Boolean finishActivity;
	
	DialClickListener2(String countryCode, String number, Context context, Boolean finishActivity)
	{
		this.countryCode = countryCode;
		this.number = number;
		this.context = context;
		this.finishActivity = finishActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		// Dial the normalized number
		String dialUrl = "tel:"+ AppUtils.normalizeNumber(countryCode, number);
		// ACTION_CALL places the call directly rather than showing the dialer, which on Android
		// requires the CALL_PHONE permission.
		Intent dialIntent = new Intent(Intent.ACTION_CALL);
		dialIntent.setData(Uri.parse(dialUrl));
		context.startActivity(dialIntent);
		
		// Dismiss
		dialogInterface.dismiss();
		
		// Close the activity if requested
		if (finishActivity == true)
		{
			((Activity)context).finish();
			try { NumberpadActivity.instance.finish(); } catch(Exception e) {};
		}
	}
}
