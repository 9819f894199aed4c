/*
 * Dialog button handler for InboxActivity that does nothing on click, so pressing the button only
 * lets the dialog close.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final InboxActivity activity;

    CancelDialogClickListener(InboxActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
