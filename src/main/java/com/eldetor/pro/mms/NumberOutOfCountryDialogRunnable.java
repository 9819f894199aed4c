package com.eldetor.pro.mms;

import android.app.AlertDialog;

final class NumberOutOfCountryDialogRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    private final String number;
    NumberOutOfCountryDialogRunnable(final HoudiniMmsActivity activity, final String number) {
        this.activity = activity;
        this.number = number;
    }
    /**
     * Cancelable, unlike the send-failure dialogs. Dismissing with back runs neither listener, so
     * hideProgress is not called.
     */
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.number_out_of_the_country);
        builder.setPositiveButton(R.string.send, new NumberSendListener(this, this.number));
        builder.setNegativeButton(R.string.cancel, new NumberCancelListener(this));
        builder.create().show();
    }
}
