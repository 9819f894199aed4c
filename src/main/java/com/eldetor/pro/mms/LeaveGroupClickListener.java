/*
 * Dialog click handler that asks ContactResolver to leave the given group and reports the outcome
 * in a long toast on the foreground InboxActivity.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.widget.Toast;

final class LeaveGroupClickListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    private final String groupId;
    LeaveGroupClickListener(InboxActivity p1, String groupId)
    {
        activity = p1;
        this.groupId = groupId;
    }

	@Override
    public final void onClick(DialogInterface d, int which)
{
        // A false return shows the failure message and true shows the confirmation; this handler
        // does not refresh the inbox.
        if (!(ContactResolver.leaveGroup(groupId))) {
            Toast.makeText(InboxActivity.foreground, R.string.failed_to_leave_group, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(InboxActivity.foreground, R.string.you_have_left_group, Toast.LENGTH_LONG).show();
        }     
    }
}
