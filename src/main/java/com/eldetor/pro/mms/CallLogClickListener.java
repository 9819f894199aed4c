/*
 * Opens CallLogActivity from the numberpad. It passes the displayed contact number as recipient,
 * filter code 55, and the typed input.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.view.View;

final class CallLogClickListener implements View.OnClickListener {
	final NumberpadActivity activity;

	CallLogClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		String recipient = this.activity.personNumberView.getText().toString();
		Intent intent = new Intent(NumberpadActivity.instance, CallLogActivity.class);
		intent.putExtra("recipient", recipient);
		intent.putExtra("selectedFilter", 55);
		// Example: "(555) 12-34" becomes "5551234"; every non-digit, including a leading +, is
		// dropped.
		intent.putExtra("filter", this.activity.inputText.getText().toString().replaceAll("[^0-9]", ""));

		this.activity.startActivity(intent);
	}
}
