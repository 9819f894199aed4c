/*
 * Background presence refresh that runs only while HoudiniMmsActivity.isForeground is set. It
 * fetches the recipient's getLastSeen value and SIP status, and stores the status on the timer
 * task's activity. The last-seen value goes to TypingStatusUpdater on the UI thread.
 */
package com.eldetor.pro.mms;

final class PresenceUpdateRunnable implements Runnable {
    final PresenceTimerTask timerTask;
    private final HoudiniMmsActivity activity;
    PresenceUpdateRunnable(final PresenceTimerTask timerTask, final HoudiniMmsActivity activity) {
        this.timerTask = timerTask;
        this.activity = activity;
    }
    public void run() {
        if (HoudiniMmsActivity.isForeground) {
            final String typingUser = ContactResolver.getLastSeen(this.timerTask.activity.recipientNumber, HoudiniMmsActivity.context);
            if (this.timerTask.activity.isGroup) {
                // Groups get the fixed status "3" without a lookup.
                this.timerTask.activity.userSipStatus = "3";
            }
            else {
                this.timerTask.activity.userSipStatus = ContactResolver.getSipUserStatus(this.timerTask.activity.recipientNumber, HoudiniMmsActivity.myNumber, HoudiniMmsActivity.context);
            }
            this.activity.runOnUiThread(new TypingStatusUpdater(this, typingUser));
        }
    }
}
