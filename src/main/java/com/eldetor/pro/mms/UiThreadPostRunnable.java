/*
 * Moves PhoneValidatedToastRunnable onto the activity's UI thread from whichever thread runs this.
 */
package com.eldetor.pro.mms;

final class UiThreadPostRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    UiThreadPostRunnable(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void run() {
        this.activity.runOnUiThread(new PhoneValidatedToastRunnable(this));
    }
}
