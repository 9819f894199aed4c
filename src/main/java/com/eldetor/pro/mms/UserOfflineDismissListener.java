/*
 * Cancel button of UserOfflineDialogRunnable's dialog. It only closes the dialog and sends
 * nothing; the held dialog runnable is not used here.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class UserOfflineDismissListener implements DialogInterface.OnClickListener {
    final UserOfflineDialogRunnable offlineDialog;
    UserOfflineDismissListener(final UserOfflineDialogRunnable offlineDialog) {
        this.offlineDialog = offlineDialog;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
