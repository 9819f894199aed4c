package com.eldetor.pro.mms;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

/**
 * The reminder checkbox of the invite screen. Checked keeps the invite reminder going
 * (InviteBuddyCounter 2); unchecked stops it for good (3, which showInviteNotification skips).
 */
final class CheckboxClickListener implements View.OnClickListener {
	final HoudiniMmsManyActivity activity;

	CheckboxClickListener(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("InviteBuddyCounter", ((CheckBox) view).isChecked() ? 2 : 3).commit();
	}
}
