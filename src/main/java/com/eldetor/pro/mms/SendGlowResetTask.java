package com.eldetor.pro.mms;

import android.widget.ImageButton;

/**
 * Ends the glow shown on the send button after a tap.
 */
final class SendGlowResetTask implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final ImageButton sendButton;

	SendGlowResetTask(HoudiniMmsManyActivity activity, ImageButton sendButton) {
		this.activity = activity;
		this.sendButton = sendButton;
	}

	@Override
	public final void run() {
		sendButton.setBackgroundResource(R.drawable.new_send_green_right);
	}
}
