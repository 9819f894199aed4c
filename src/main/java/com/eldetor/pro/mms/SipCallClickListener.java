/*
 * Places a SIP call from a confirmation dialog: it dismisses the dialog, joins prefix and number
 * through AppUtils.normalizeNumber and hands the result to the pj thread. On failure a toast
 * reports poor internet; on success NativeService records the calling state, the thread's current
 * number and the call start.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * "Call" button of the international-call warning before a SIP call: places the SIP call to the
 * prefixed number, as AppUtils.makeSipCall does once no warning is needed.
 */
final class SipCallClickListener implements DialogInterface.OnClickListener
{
	private final String callPrefix;
	private final String number;
	private final Context context;
	/**
	 * Must not be null, since the unboxing check in onClick would throw; when true, context must
	 * be an Activity.
	 */
	private final Boolean finishActivity;

	SipCallClickListener(String callPrefix, String number, Context context, Boolean finishActivity)
	{
		this.callPrefix = callPrefix;
		this.number = number;
		this.context = context;
		this.finishActivity = finishActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		dialogInterface.dismiss();
		if (!NativeService.getPjThread().makeCall(AppUtils.normalizeNumber(callPrefix, number)))
		{
			Toast.makeText(context, R.string.failed_to_make_the_call_poor_internet, Toast.LENGTH_LONG).show();
		}
		else
		{
			NativeService.setPreviousSipState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
			NativeService.setCurrentSipState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
			NativeService.setCurrentNumber(NativeService.getPjThread().getCurrentNumber());
			NativeService.notifyCallStarted();
		}
		// The activity is finished whether or not the call started.
		if (finishActivity == true)
		{
			((Activity)context).finish();
		}
	}
}
