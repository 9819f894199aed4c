package com.eldetor.pro.mms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * "Delete" button of the traffic log dialog (AppUtils.showTrafficLog): clears the "log"
 * preference that AppUtils.logTraffic appends to, so the next log starts again at "-start-".
 */
final class DeleteLogClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(((Dialog) dialog).getContext()).edit().remove("log").commit();
	}
}
