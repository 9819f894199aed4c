package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Reject" of the licence dialog: the app cannot be used without the EULA, so the inbox below
 * and the host screen are closed.
 */
final class EulaRejectClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	EulaRejectClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (InboxActivity.instance != null) {
			InboxActivity.instance.stopServices();
			InboxActivity.instance.finish();
		}
		activity.finish();
	}
}
