package com.eldetor.pro.mms;

/**
 * Sends a stored message to the current recipient through the server. Posted with a short delay
 * after the row is stored.
 */
final class DelayedSendTask implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final long rowId;
	private final String body;
	private final String attachmentPath;
	private final int attachmentType;
	private final String messageUuid;

	DelayedSendTask(HoudiniMmsManyActivity activity, long rowId, String body, String attachmentPath, int attachmentType, String messageUuid) {
		this.activity = activity;
		this.rowId = rowId;
		this.body = body;
		this.attachmentPath = attachmentPath;
		this.attachmentType = attachmentType;
		this.messageUuid = messageUuid;
	}

	@Override
	public final void run() {
		HoudiniMmsManyActivity.sendStored(activity, HoudiniMmsManyActivity.recipient, body, attachmentPath, attachmentType, rowId, messageUuid);
	}
}
