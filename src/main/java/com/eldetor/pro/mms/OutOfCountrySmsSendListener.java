/*
 * Send action of OutOfCountrySmsDialogRunnable's dialog, reached when sendMethod is 0 and
 * isRoamingNumber flags a non-group recipient. It sends through sendDeviceMessage with the
 * message's recipient, text, subId and messageId.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class OutOfCountrySmsSendListener implements DialogInterface.OnClickListener {
    final OutOfCountrySmsDialogRunnable dialogRunnable;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    OutOfCountrySmsSendListener(final OutOfCountrySmsDialogRunnable dialogRunnable, final String recipient, final String text, final int subId, final long messageId) {
        this.dialogRunnable = dialogRunnable;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        final boolean retry = HoudiniMmsActivity.sendDeviceMessage(this.dialogRunnable.sendThread.activity, this.recipient, this.text, this.subId, this.messageId);
        // The dialog is dismissed here only when sendDeviceMessage returns false.
        if (!retry) {
            dialog.dismiss();
        }
    }
}
