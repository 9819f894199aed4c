/*
 * Stops the ticker's activity recording with flag false on the UI thread, swallowing any
 * exception.
 */
package com.eldetor.pro.mms;

final class DelayedRefresher implements Runnable {
    final CountdownTicker parent;

    DelayedRefresher(CountdownTicker parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        try {
            HoudiniMmsActivity.stopRecordingFor(parent.activity, false);
        } catch (Exception ignored) {
        }
    }
}
