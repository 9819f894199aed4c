package com.eldetor.pro.mms;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Learn more" on the purchase screen: opens the app's web site in the browser.
 */
final class LearnMoreClickListener implements View.OnClickListener {
	final PurchaseActivity activity;

	LearnMoreClickListener(PurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.messenger.example/")));
	}
}
