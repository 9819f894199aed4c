/*
 * Builds the update prompt for InboxActivity, wiring its buttons to UpdateDialogPositiveListener
 * and UpdateDialogNegativeListener, and keeps rescheduling itself on the handler.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.os.Handler;

/**
 * Polls every second. When updateVersion holds a value, it shows one update prompt that cannot be
 * cancelled, then clears the value.
 */
final class UpdateDialogTask implements Runnable {
    final InboxActivity activity;
    private final Handler handler;

    UpdateDialogTask(InboxActivity outer, Handler h) {
        activity = outer;
        handler = h;
    }

    @Override
    public void run() {
        if (InboxActivity.context != null) {
            if ((InboxActivity.updateVersion != null) && (!InboxActivity.updateDialogShown)) {
                // Clearing updateVersion before showing means the next one-second tick finds it
                // null and does not stack a second dialog.
                InboxActivity.updateDialogShown = true;
                String version = InboxActivity.updateVersion;
                InboxActivity.updateVersion = null;

                new AlertDialog.Builder(InboxActivity.context)
                        .setTitle("inChat")
                        .setCancelable(false)
                        .setMessage(InboxActivity.foreground.getResources().getString(R.string.new_version_must_be_installed))
                        .setPositiveButton(InboxActivity.foreground.getResources().getString(R.string.yes), new UpdateDialogPositiveListener(this))
                        .setNegativeButton("No", new UpdateDialogNegativeListener(this))
                        .show();

                // show() returns without waiting for a button, so the flag drops back to false at
                // once; updateVersion being null is what prevents a repeat.
                InboxActivity.updateDialogShown = false;
            }

            // Rescheduling stops once InboxActivity.context becomes null.
            if (InboxActivity.context != null) {
                handler.postDelayed(this, 1000L);
            }
        }
    }
}
