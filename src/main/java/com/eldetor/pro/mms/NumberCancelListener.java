/*
 * Cancel action of NumberOutOfCountryDialogRunnable's dialog, also run by its back-key cancel. It
 * refreshes chat state, closes the dialog and hides the activity's progress indicator.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class NumberCancelListener implements DialogInterface.OnClickListener {
    final NumberOutOfCountryDialogRunnable numberDialog;
    NumberCancelListener(final NumberOutOfCountryDialogRunnable numberDialog) { this.numberDialog = numberDialog; }

    public void onClick(final DialogInterface dialog, final int which) {
        AppUtils.refreshChatState(true);
        dialog.dismiss();
        this.numberDialog.activity.hideProgress();
    }
}
