/*
 * Runnable that only asks the message list adapter, reached through the task's parent chain, to
 * redraw itself, and ignores any exception from that refresh.
 */
package com.eldetor.pro.mms;

final class AdapterRefresher implements Runnable {
    final VoiceNoteProgressTask holder;

    AdapterRefresher(VoiceNoteProgressTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        try {
            this.holder.parent.parent.host.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
