package com.eldetor.pro.mms;

/**
 * Sends one stored message of the many-recipient screen to one number: through the server when
 * the send method allows the internet and a network is up, otherwise over the cell network. With
 * send method 2 (internet only) and no network the message is marked failed.
 */
final class ManySendMessageThread extends Thread {
	final HoudiniMmsManyActivity activity;
	private final String number;
	private final long rowId;
	private final String body;
	private final String attachmentPath;
	private final int attachmentType;
	private final String messageUuid;

	ManySendMessageThread(HoudiniMmsManyActivity activity, String number, long rowId, String body,
			String attachmentPath, int attachmentType, String messageUuid, Boolean rapidFire) {
		this.activity = activity;
		this.number = number;
		this.rowId = rowId;
		this.body = body;
		this.attachmentPath = attachmentPath;
		this.attachmentType = attachmentType;
		this.messageUuid = messageUuid;
	}

	@Override
	public final void run() {
		if (NativeService.sendMethod != 0 && NativeService.isNetworkAvailable(activity)) {
			HoudiniMmsManyActivity.sendAndStore2(activity, number, body, attachmentPath, attachmentType, rowId, messageUuid);
		} else if (NativeService.sendMethod == 2) {
			new MessageStore(activity).setStatusAndTransfer(rowId, 2);
			AppUtils.refreshChatState(true);
		} else {
			HoudiniMmsManyActivity.sendToMany(activity, number, body, attachmentPath, attachmentType, rowId);
		}
	}
}
