/*
 * Negative button of the update prompt: it stops services and closes the current InboxActivity
 * instance, then clears updateDialogShown so a later prompt can appear.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class UpdateDialogNegativeListener implements DialogInterface.OnClickListener {
    final UpdateDialogTask owner;

    UpdateDialogNegativeListener(UpdateDialogTask outer) {
        owner = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InboxActivity.instance.stopServices();
        InboxActivity.instance.finish();
        InboxActivity.updateDialogShown = false;
    }
}
