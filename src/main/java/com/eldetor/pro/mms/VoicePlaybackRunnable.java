/*
 * Background counter for voice note playback, started by VoicePlayClickListener. Once per second
 * it posts a list refresh to the UI thread and adds one to the host's retryCount. It loops while
 * the count is below pendingStatus and cancelled stays true. On reaching the limit, it clears the
 * row's playing and new flags, resets cancelled and posts PlaybackFinishRunnable; an interrupt or
 * any error ends the thread silently.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;

final class VoicePlaybackRunnable implements Runnable {
    final VoicePlayClickListener playClick;
    private final ContentValues tag;

    VoicePlaybackRunnable(VoicePlayClickListener listener, ContentValues contentValues) {
        this.playClick = listener;
        this.tag = contentValues;
    }

    @Override
    public final void run() {
        try {
            // The do-while always runs at least one tick. For example, with pendingStatus 3 and a
            // count starting at 0, ticks bring the count to 1, 2 and 3, and then the finish step
            // runs.
            do {
                ((HoudiniMmsActivity) this.playClick.owner.host.appContext).runOnUiThread(new UiRefreshRunnable(this));
                VoicePlayClickListener listener = this.playClick;
                MessageStore owner = listener.owner.host;
                owner.retryCount = owner.retryCount + 1;
                Thread.sleep(1000);
            } while (this.playClick.owner.host.retryCount < this.playClick.owner.host.pendingStatus && this.playClick.owner.host.cancelled);
            // A pause leaves the loop with the count still below the limit, so this check keeps a
            // paused note from being marked finished.
            if (this.playClick.owner.host.retryCount >= this.playClick.owner.host.pendingStatus) {
                this.tag.put("playing_voicenote", false);
                this.tag.put("new", 0);
                this.playClick.owner.host.cancelled = false;
                ((HoudiniMmsActivity) this.playClick.owner.host.appContext).runOnUiThread(new PlaybackFinishRunnable(this));
            }
        } catch (Exception e) {
        }
    }
}
