/*
 * Posted to the UI thread when voice note playback reaches its limit. It redraws the message list
 * through the listener chain, ignoring any error, and then stops audio.
 */
package com.eldetor.pro.mms;

final class PlaybackFinishRunnable implements Runnable {
    final VoicePlaybackRunnable owner;

    PlaybackFinishRunnable(VoicePlaybackRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        try {
            this.owner.playClick.owner.host.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        AppUtils.stopAudio();
    }
}
