/*
 * Posted to the UI thread on each playback tick to redraw the message list through the listener
 * chain; any error from the refresh is ignored.
 */
package com.eldetor.pro.mms;

final class UiRefreshRunnable implements Runnable {
    final VoicePlaybackRunnable owner;

    UiRefreshRunnable(VoicePlaybackRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        try {
            this.owner.playClick.owner.host.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
