/*
 * Dialog button handler that dismisses the dialog and, when finishActivity is true, also finishes
 * the stored context, which in that case must be an Activity or the cast throws.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class DismissAndFinishClickListener implements android.content.DialogInterface.OnClickListener
{
	private final Boolean finishActivity;
	private final Context context;
	
	DismissAndFinishClickListener(Boolean finishActivity, Context context)
	{
		this.finishActivity = finishActivity;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		// Close the activity if requested
		if (finishActivity == true)
		{
			((Activity)context).finish();
		}
	}
}
