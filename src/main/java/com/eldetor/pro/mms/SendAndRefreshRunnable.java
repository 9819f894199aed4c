package com.eldetor.pro.mms;

final class SendAndRefreshRunnable implements Runnable {
    final HoudiniMmsActivity activity;

    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    SendAndRefreshRunnable(final HoudiniMmsActivity activity, final String recipient, final String text, final int subId, final long messageId) {
        this.activity = activity;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
    }
    public void run() {
        // The finally block hides progress even if sendDeviceMessage throws. Input is cleared and the chat
        // refreshed only on a true result.
        try {
            final boolean retry = HoudiniMmsActivity.sendDeviceMessage(activity, this.recipient, this.text, this.subId, this.messageId);
            if (retry) {
                activity.clearCompose();
                activity.refreshMessages();
            }
        }
        finally {
            activity.hideProgress();
        }
    }
}
