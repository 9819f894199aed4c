/*
 * Shows the stored message as a toast using NativeService's static context. The duration is fixed
 * at 1, which is Toast.LENGTH_LONG.
 */
package com.eldetor.pro.mms;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    private final String message;
    private final int duration;

    ToastRunnable(String msg) {
        this.message = msg;
        this.duration = 1;
    }

    @Override
    public final void run() {
        Toast.makeText(NativeService.context, this.message, this.duration).show();
    }
}
