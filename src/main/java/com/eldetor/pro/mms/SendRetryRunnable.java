/*
 * Retries one message on whichever thread runs it. It uses the same two send calls as
 * SendMessageThread, but none of that thread's status updates, dialogs or preference checks.
 */
package com.eldetor.pro.mms;

final class SendRetryRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    /**
     * Chosen by the caller; true matches SendMessageThread's nonzero-sendMethod path.
     */
    private final Boolean useSms;
    private final String recipient;
    private final String text;
    private final int subId;
    private final long messageId;
    /**
     * Used only on the lookupContactNumberFor path.
     */
    private final String extra;
    SendRetryRunnable(final HoudiniMmsActivity activity, final Boolean useSms, final String recipient, final String text, final int subId, final long messageId, final String extra) {
        this.activity = activity;
        this.useSms = useSms;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.messageId = messageId;
        this.extra = extra;
    }
    public void run() {
        // useSms selects lookupContactNumberFor, otherwise sendDeviceMessage. A null useSms throws
        // on unboxing. Neither return value is read, so this runnable reports no outcome.
        if (useSms) {
            final int sendResponse = HoudiniMmsActivity.lookupContactNumberFor(activity, this.recipient, this.text, this.subId, this.messageId, this.extra);
        }
        else {
            final boolean reSend = HoudiniMmsActivity.sendDeviceMessage(activity, this.recipient, this.text, this.subId, this.messageId);
        }
    }
}
