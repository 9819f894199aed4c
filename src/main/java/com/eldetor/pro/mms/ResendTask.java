package com.eldetor.pro.mms;

/**
 * Sends a stored message again over the cell network (SMS/MMS) to the current recipient. Posted
 * with a short delay after the row is stored.
 */
final class ResendTask implements Runnable {
	final HoudiniMmsManyActivity activity;
	private final long rowId;
	private final String message;
	private final String attachmentPath;
	private final int attachmentType;

	ResendTask(HoudiniMmsManyActivity activity, long rowId, String message, String attachmentPath, int attachmentType) {
		this.activity = activity;
		this.rowId = rowId;
		this.message = message;
		this.attachmentPath = attachmentPath;
		this.attachmentType = attachmentType;
	}

	@Override
	public final void run() {
		HoudiniMmsManyActivity.sendToMany(activity, HoudiniMmsManyActivity.recipient, message, attachmentPath, attachmentType, rowId);
	}
}
