/*
 * Cancel action of OutOfCountrySmsDialogRunnable's dialog, reached when sendMethod is 0. The
 * message goes through sendWithRecipientFrom and its stored row is deleted. The send is abandoned
 * this way rather than marked with status 2.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class OutOfCountrySmsFallbackListener implements DialogInterface.OnClickListener {
    final OutOfCountrySmsDialogRunnable dialogRunnable;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    OutOfCountrySmsFallbackListener(final OutOfCountrySmsDialogRunnable dialogRunnable, final String recipient, final String text, final int subId, final long messageId) {
        this.dialogRunnable = dialogRunnable;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Order: the message goes back into the composer before the stored row is deleted. The
        // messageId refers to no row afterwards.
        HoudiniMmsActivity.sendWithRecipientFrom(this.dialogRunnable.sendThread.activity, this.recipient, this.text, this.subId);
        final MessageStore messageStore = new MessageStore(HoudiniMmsActivity.context);
        messageStore.deleteMessage(this.messageId, false);
        if (HoudiniMmsActivity.context != null) {
            // Refreshes with false, like NoLongerMemberRunnable, while the other cancel listeners
            // pass true.
            AppUtils.refreshChatState(false);
        }
        // Closes the dialog last, after storage and chat state are updated.
        dialog.dismiss();
    }
}
