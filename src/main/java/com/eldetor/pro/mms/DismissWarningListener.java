/*
 * Dialog button listener whose click does nothing; it keeps the activity reference but never reads
 * it.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class DismissWarningListener implements DialogInterface.OnClickListener {
	final InboxActivity activity;
    DismissWarningListener(InboxActivity p1)
    {
        activity = p1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
