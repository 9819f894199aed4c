/*
 * Runs on a new thread started by TypingLinkClickListener. It opens PurchaseActivity for a result
 * with request code 21, then dismisses the progress dialog shown while it starts.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.Intent;

final class PurchaseLaunchTask implements Runnable {
    final TypingLinkClickListener parent;
    private final ProgressDialog dialog;

    PurchaseLaunchTask(TypingLinkClickListener parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Launch the PurchaseActivity for result
        Intent intent = new Intent(HoudiniMmsActivity.instance, PurchaseActivity.class);
        parent.activity.startActivityForResult(intent, 21);
        // The dialog is dismissed only after the launch is requested, so it covers the gap until
        // the purchase screen appears.
        dialog.dismiss();
    }
}
