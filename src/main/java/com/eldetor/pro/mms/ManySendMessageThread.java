package com.eldetor.pro.mms;

/**
 * Sends one stored message of the many-recipient screen to one number: through the server when
 * the send method allows the internet and a network is up, waiting for its status here. Without a
 * network, or when the server refuses the send (any status but 0, -2, -6 and 4), it goes over the
 * cell network instead; with send method 2 (internet only) the message is marked failed.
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
		int status = 11;
		if (NativeService.sendMethod != 0 && NativeService.isNetworkAvailable(activity)) {
			status = new ContactResolver(activity, HoudiniMmsManyActivity.handler, NativeService.loadRealmDn(activity), number, "",
					body, attachmentPath, attachmentType, HoudiniMmsManyActivity.recipient, rowId, messageUuid).sendMessage();
		}
		if (status == 0 || status == -2 || status == -6 || status == 4) {
			return;
		} else if (NativeService.sendMethod == 2) {
			new MessageStore(activity).setStatusAndTransfer(rowId, 2);
			AppUtils.refreshChatState(true);
		} else {
			HoudiniMmsManyActivity.sendToMany(activity, number, body, attachmentPath, attachmentType, rowId);
		}
	}
}
