/*
 * Defers TypingIndicatorClearRunnable by 200 ms on a Handler bound to the current thread's Looper.
 */
package com.eldetor.pro.mms;

import android.os.Handler;

final class TypingIndicatorRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    TypingIndicatorRunnable(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void run() {
        new Handler().postDelayed(new TypingIndicatorClearRunnable(this), 200L);
    }
}
