/*
 * Runnable that starts PurchaseActivity for a result with request code 21, which the activity's
 * onActivityResult receives.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.Intent;

final class LaunchPurchaseRunnable implements Runnable {
	final InboxActivity activity;
    private final ProgressDialog dialog;
    LaunchPurchaseRunnable(InboxActivity p1, ProgressDialog dialog)
    {
        activity = p1;
        this.dialog = dialog;
    }

	@Override
    public final void run()
{
		try {        
		Intent purchaseIntent = new Intent(activity.getBaseContext(),PurchaseActivity.class);
		activity.startActivityForResult(purchaseIntent, 21);
		} catch (Exception noy) { }	
		finally {
			// This is in finally, so the progress dialog closes even when starting the activity
			// throws.
			dialog.dismiss();
		}
    }
}
