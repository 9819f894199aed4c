package com.eldetor.pro.mms;

import android.widget.ListView;

/**
 * Background job that sends the message to every recipient listed on the many-recipient screen.
 */
final class SendAllThread implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final Integer count;
	private final String body;
	private final ListView listView;

	SendAllThread(HoudiniMmsManyActivity activity, Integer count, String body, ListView listView) {
		this.activity = activity;
		this.count = count;
		this.body = body;
		this.listView = listView;
	}

	@Override
	public final void run() {
		HoudiniMmsManyActivity.sendToAll(activity, count, body, listView);
	}
}
