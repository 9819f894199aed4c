/*
 * Seek bar listener for voice note playback that acts only on user drags. On a drag, it sets the
 * bar maximum to the host's pendingStatus and stores the position in retryCount, the counter the
 * playback thread raises once per second. It then seeks the audio to that position.
 */
package com.eldetor.pro.mms;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    int startProgress;
    final MessageListAdapter owner;

    PlaybackSeekListener(MessageListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.startProgress = seekBar.getProgress();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int prog = seekBar.getProgress();
            seekBar.setMax(this.owner.host.pendingStatus);
            seekBar.setProgress(prog);
            this.owner.host.retryCount = prog;
            AppUtils.seekAudio(prog);
        }
    }
}
