package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class UserOfflineInChatListener implements DialogInterface.OnClickListener {
    final UserOfflineDialogRunnable offlineDialog;
    private final String number;
    UserOfflineInChatListener(final UserOfflineDialogRunnable offlineDialog, final String number) {
        this.offlineDialog = offlineDialog;
        this.number = number;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // The three-argument sendMessageTo adds remoteNumber. lastSubId is read at click time.
        this.offlineDialog.activity.sendMessageTo(this.number, this.offlineDialog.activity.remoteNumber, this.offlineDialog.activity.lastSubId);
        dialog.dismiss();
    }
}
