package com.eldetor.pro;

import android.util.Base64;

/**
 * Inline attachments of received online messages.
 */
public final class AttachmentStore {
	private AttachmentStore() {
	}

	/**
	 * Decodes the inline "attachment" payload (Base64) of a received message; null when there is
	 * none or it is not Base64.
	 */
	public static byte[] loadAttachmentFromResponder(String attachment) {
		if (attachment == null || attachment.length() == 0) {
			return null;
		}
		try {
			return Base64.decode(attachment, Base64.DEFAULT);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
