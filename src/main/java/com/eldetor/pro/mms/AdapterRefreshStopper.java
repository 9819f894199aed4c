/*
 * Runnable that redraws the message list through the adapter reached via the task's parent chain,
 * then stops audio. A failed refresh is swallowed, so audio is still stopped.
 */
package com.eldetor.pro.mms;

final class AdapterRefreshStopper implements Runnable {
    final VoiceNoteProgressTask holder;

    AdapterRefreshStopper(VoiceNoteProgressTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        try {
            this.holder.parent.parent.host.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        AppUtils.stopAudio();
    }
}
