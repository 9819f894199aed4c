/*
 * Runnable that calls takeMessageText for the owning countdown's activity with false, discarding
 * the returned text and ignoring any exception.
 */
package com.eldetor.pro.mms;

final class DelayedResetTask implements Runnable {
    final RecordingCountdown owner;

    DelayedResetTask(RecordingCountdown outer) {
        owner = outer;
    }

    @Override
    public void run() {
        try {
            HoudiniMmsManyActivity.takeMessageText(owner.activity, false);
        } catch (Exception ignored) {
        }
    }
}
