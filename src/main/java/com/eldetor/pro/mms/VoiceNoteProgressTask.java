/*
 * Background loop that ticks once per second while a voice note plays. Each tick posts an
 * AdapterRefresher to the UI thread and increments the host's retryCount. The loop stops when the
 * count reaches pendingStatus or when cancelled becomes false. When the end is reached, it clears
 * the note's playing and new flags and posts an AdapterRefreshStopper.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;

final class VoiceNoteProgressTask implements Runnable
{
    final VoiceNotePlayListener parent;
    private final ContentValues values;
    
    VoiceNoteProgressTask(final VoiceNotePlayListener parent, final ContentValues values) {
        this.parent = parent;
        this.values = values;
    }
    
    @Override
    public final void run() {
        try {
            // advance once per second while playing
            do {
                ((HoudiniMmsActivity)this.parent.parent.host.appContext).runOnUiThread(new AdapterRefresher(this));
                final MessageStore host = this.parent.parent.host;
                host.retryCount = host.retryCount + 1;
                Thread.sleep(1000L);
            } while (this.parent.parent.host.retryCount < this.parent.parent.host.pendingStatus && this.parent.parent.host.cancelled);
            // With pendingStatus 5, the counter reaches 5 after five one-second sleeps, the loop
            // exits, and the note is marked finished.
            if (this.parent.parent.host.retryCount >= this.parent.parent.host.pendingStatus) {
                this.values.put("playing_voicenote", Boolean.valueOf(false));
                this.values.put("new", Integer.valueOf(0));
                this.parent.parent.host.cancelled = false;
                ((HoudiniMmsActivity)this.parent.parent.host.appContext).runOnUiThread(new AdapterRefreshStopper(this));
            }
        }
        catch (Exception ex) {
            // interrupted when playback is restarted
        }
    }
}
