package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the message field of the many-recipient screen: the hint shows only while the field is
 * empty, and the send button replaces the push-to-talk switch once there is text.
 */
final class ManyComposeTextWatcher implements TextWatcher {
	final HoudiniMmsManyActivity activity;

	ManyComposeTextWatcher(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		HoudiniMmsManyActivity.updateMessageHint(activity);
		activity.updateButtons();
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}
}
