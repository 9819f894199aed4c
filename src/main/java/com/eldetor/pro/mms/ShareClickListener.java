/*
 * A click handler that calls AppUtils.importContacts with the HoudiniActivity's context; the
 * clicked view is ignored.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ShareClickListener implements View.OnClickListener
{
	final HoudiniActivity activity;
	
	ShareClickListener(HoudiniActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View paramView)
	{
		AppUtils.importContacts(this.activity.context);
	}
}
