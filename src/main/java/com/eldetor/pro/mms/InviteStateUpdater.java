package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * Rebuilds the recipient list of the many-recipient screen and sets its invite mode. Opened from
 * "invite buddy", the rows offer an invite button; otherwise a remove icon.
 */
final class InviteStateUpdater implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final HoudiniMmsManyActivity activityContext;
	private final boolean fromInviteBuddy;

	InviteStateUpdater(HoudiniMmsManyActivity activity, HoudiniMmsManyActivity targetActivity, boolean fromInviteBuddy) {
		this.activity = activity;
		this.activityContext = targetActivity;
		this.fromInviteBuddy = fromInviteBuddy;
	}

	@Override
	public final void run() {
		activity.inviteMode = fromInviteBuddy;
		ListView listView = activityContext.findViewById(R.id.listView);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new MessageStore(activityContext).showContactList(activityContext, listView, inflater, !fromInviteBuddy);
	}
}
