package com.eldetor.pro.mms;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Drops every attachment of the many-recipient screen: restores the compose hint, removes the
 * vCard or Walkie-Talkie text that came with the attachment, clears the attachment state and the
 * preset text, and refreshes the attachment views.
 */
final class ClearComposerTask implements Runnable {
	final HoudiniMmsManyActivity activity;

	ClearComposerTask(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		EditText messageInput = activity.findViewById(R.id.editTextMessage);
		TextView messageHint = activity.findViewById(R.id.textViewMessage);
		messageHint.setText(R.string.type_message_here);
		messageHint.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
		String path = HoudiniMmsManyActivity.attachmentPath;
		String message = messageInput.getText().toString();
		if (path != null && path.length() != 0 && message.length() != 0) {
			switch (HoudiniMmsManyActivity.attachmentType) {
			case 4:
				messageInput.setText(message.replace(AppUtils.readVcardField(path) + "\n", "").replace(AppUtils.readVcardField(path), ""));
				break;
			case 6:
				messageInput.setText(message.replaceAll("Walkie-Talkie \\(.+\\)\n", "").replaceAll("Walkie-Talkie \\(.+\\)", ""));
				break;
			default:
				break;
			}
		}

		HoudiniMmsManyActivity.clearAttachments(activity);
		HoudiniMmsManyActivity.resetAttachmentType();
		HoudiniMmsManyActivity.resetAttachmentPath();
		HoudiniMmsManyActivity.resetPresetText();
		activity.updateAttachmentView();
	}
}
