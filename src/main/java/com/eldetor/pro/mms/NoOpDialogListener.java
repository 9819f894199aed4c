/*
 * Dialog button listener with an empty body, so pressing the button only dismisses the dialog, as
 * AlertDialog buttons do by default.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final HoudiniMmsManyActivity activity;

	NoOpDialogListener(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
