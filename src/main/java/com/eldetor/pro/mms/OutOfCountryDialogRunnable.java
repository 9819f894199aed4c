/*
 * Posted by SendMessageThread after a failed first send when isRoamingNumber flags a non-group
 * recipient. The warning's Send button retries through OutOfCountryResendListener, and Cancel
 * marks the message through OutOfCountryCancelListener.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;

final class OutOfCountryDialogRunnable implements Runnable {
    final SendMessageThread sendThread;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    OutOfCountryDialogRunnable(final SendMessageThread sendThread, final String recipient, final String text, final int subId, final long messageId) {
        this.sendThread = sendThread;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }

    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.number_out_of_the_country);
        builder.setPositiveButton(R.string.send, new OutOfCountryResendListener(this, this.recipient, this.text, this.subId, this.messageId));
        // Non-cancelable: back cannot close it, so the user must choose Send or Cancel.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new OutOfCountryCancelListener(this, this.messageId));
        builder.create().show();
    }
}
