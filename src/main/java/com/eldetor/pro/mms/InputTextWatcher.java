package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the dial pad's number field and refreshes the contact header after every change.
 */
final class InputTextWatcher implements TextWatcher {
	final NumberpadActivity activity;

	InputTextWatcher(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	public final void afterTextChanged(Editable text) {
		this.activity.refreshPersonDetails();
	}
}
