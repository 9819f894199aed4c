/*
 * Click handler for a voice note's play button that plays, pauses or resumes the note whose
 * ContentValues is the clicked view's tag. Playback state is shared through the MessageStore host:
 * cancelled is true while playing, retryCount counts elapsed ticks, pendingStatus is the tick
 * limit, and workerThread runs the progress loop. Starting a note marks it read, clears the
 * playing flag on every other row, and saves its row id in preferences. Each click ends with any
 * old progress thread interrupted, a new one started while playing, and the adapter refreshed.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

final class VoiceNotePlayListener implements View.OnClickListener
{
    final MessageListAdapter parent;
    private final Context context;
    private final MessageViewHolder viewHolder;
    private final ArrayList items;
    
    VoiceNotePlayListener(final MessageListAdapter parent, final Context context, final MessageViewHolder viewHolder, final ArrayList items) {
        this.parent = parent;
        this.context = context;
        this.viewHolder = viewHolder;
        this.items = items;
    }
    
    @Override
    public final void onClick(final View view) {
        final ContentValues contentValues = (ContentValues)view.getTag();
        final String asString = contentValues.getAsString("rowid");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // The row id is saved on every click, before any branch; commit writes it synchronously.
        edit.putString("VoiceRowID", asString);
        edit.commit();
        final String asString2 = contentValues.getAsString("attachment_path");
        // Unboxed without a check, so a missing "playing_voicenote" throws a NullPointerException
        // out of onClick.
        if (!contentValues.getAsBoolean("playing_voicenote")) {
            try {
                // The catch covers a missing "new" or an unparsable rowid, so marking the note
                // read is best effort and never blocks playback.
                if (contentValues.getAsInteger("new").intValue() == 1) {
                    this.parent.host.markRead(Long.parseLong(asString));
                }
            }
            catch (Exception ex) {}
            // only one voice note plays at a time
            for (int i = 0; i < this.items.size(); ++i) {
                final ContentValues contentValues2 = (ContentValues)this.items.get(i);
                if (!asString.equalsIgnoreCase(contentValues2.getAsString("rowid"))) {
                    contentValues2.put("playing_voicenote", Boolean.valueOf(false));
                }
            }
            // The return value becomes the tick limit that VoiceNoteProgressTask counts retryCount
            // up to; retryCount restarts at 0 below.
            this.parent.host.pendingStatus = AppUtils.playAudioFile(this.parent.host.appContext, asString2);
            contentValues.put("playing_voicenote", Boolean.valueOf(true));
            this.parent.host.cancelled = true;
            this.parent.host.retryCount = 0;
            this.viewHolder.seekBar.setProgress(0);
        }
        else if (this.parent.host.cancelled) {
            this.parent.host.retryCount = AppUtils.pauseAudio();
            this.viewHolder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
            this.parent.host.cancelled = false;
        }
        else {
            this.viewHolder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
            AppUtils.resumeAudio();
            this.parent.host.cancelled = true;
        }
        // Any earlier progress thread is interrupted, and it exits through its catch. A new one
        // starts only while playing.
        if (this.parent.host.workerThread != null) {
            this.parent.host.workerThread.interrupt();
        }
        if (this.parent.host.cancelled) {
            // The new thread tracks this note's values, so it can clear that row's flags when the
            // note ends.
            this.parent.host.workerThread = new Thread(new VoiceNoteProgressTask(this, contentValues));
            this.parent.host.workerThread.start();
        }
        this.parent.notifyDataSetChanged();
    }
}
