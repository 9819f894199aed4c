/*
 * Shows the retry_by_sms_disabled toast. SendMessageThread posts it when a send fails, sendMethod
 * is 2 and nicemode is off.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class RetryDisabledToastRunnable implements Runnable {
    final SendMessageThread sendThread;
    RetryDisabledToastRunnable(final SendMessageThread sendThread) { this.sendThread = sendThread;}
    public void run() {
        Toast.makeText(HoudiniMmsActivity.context, R.string.retry_by_sms_disabled, Toast.LENGTH_SHORT).show();
    }
}
