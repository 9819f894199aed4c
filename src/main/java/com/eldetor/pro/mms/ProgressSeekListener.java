/*
 * Seek bar listener that ignores changes not made by the user. On a user drag, it sets the bar
 * maximum to the host's pendingStatus and stores the position in retryCount, the counter the
 * playback thread raises once per second. It then seeks the audio there. onStartTrackingTouch only
 * records the starting position.
 */
package com.eldetor.pro.mms;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    int startProgress;
    final MessageListAdapter owner;

    ProgressSeekListener(MessageListAdapter adapter) {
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
        if (!fromUser) return;
        int prog = seekBar.getProgress();
        seekBar.setMax(this.owner.host.pendingStatus);
        seekBar.setProgress(prog);
        this.owner.host.retryCount = prog;
        AppUtils.seekAudio(prog);
    }
}
