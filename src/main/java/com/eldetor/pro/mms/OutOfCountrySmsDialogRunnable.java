package com.eldetor.pro.mms;

import android.app.AlertDialog;

final class OutOfCountrySmsDialogRunnable implements Runnable {
    final SendMessageThread sendThread;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;

    OutOfCountrySmsDialogRunnable(final SendMessageThread sendThread, final String recipient, final String text, final int subId, final long messageId) {
        this.sendThread = sendThread;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }

    /**
     * Posted when sendMethod is 0 and the number is roaming in a one-to-one chat.
     */
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.number_out_of_the_country);
        builder.setPositiveButton(R.string.send, new OutOfCountrySmsSendListener(this, this.recipient, this.text, this.subId, this.messageId));
        // Cancel does more than abort: it puts the message back into the composer and deletes the
        // stored message. The dialog stays cancelable, and back runs neither listener.
        builder.setNegativeButton(R.string.cancel, new OutOfCountrySmsFallbackListener(this, this.recipient, this.text, this.subId, this.messageId));
        builder.create().show();
    }
}
