/*
 * Click handler for a voice note's play button, driving playback state that lives on the
 * MessageStore host. Clicking a note not marked playing starts it: it marks the note read if new,
 * clears the playing flag on the other rows, plays the file, resets the counter and sets cancelled
 * to true. Clicking a playing note toggles pause and resume. Afterwards, any running counter
 * thread is interrupted, and while cancelled is true a new VoicePlaybackRunnable thread is
 * started.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

final class VoicePlayClickListener
implements View.OnClickListener {
    final MessageListAdapter owner;
    private final Context context;
    private final MessageViewHolder viewHolder;
    private final ArrayList items;

    VoicePlayClickListener(MessageListAdapter adapter, Context context, MessageViewHolder messageViewHolder, ArrayList arrayList) {
        this.owner = adapter;
        this.context = context;
        this.viewHolder = messageViewHolder;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        ContentValues contentValues = (ContentValues)view.getTag();
        String string = contentValues.getAsString("rowid");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences((Context)this.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Remembers the clicked row under VoiceRowID, written with commit so it is stored before
        // the method goes on.
        editor.putString("VoiceRowID", string);
        editor.commit();
        String string2 = contentValues.getAsString("attachment_path");
        // getAsBoolean returns null when the key is missing, and unboxing null throws here, so
        // every row's tag needs playing_voicenote set.
        if (!contentValues.getAsBoolean("playing_voicenote")) {
            try {
                // Any failure in marking the note read, such as a missing new value, is ignored so
                // that playback still starts.
                if (contentValues.getAsInteger("new") == 1) {
                    this.owner.host.markRead(Long.parseLong(string));
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
            // Skips the clicked row and clears the flag on all the others, so at most one row in
            // this list shows as playing.
            for (int i = 0; i <  items.size(); ++i) {
                ContentValues values = ( (ContentValues)this.items.get(i));
                if (string.equalsIgnoreCase(values.getAsString("rowid"))) continue;
                values.put("playing_voicenote", Boolean.valueOf(false));
            }

            // The value returned by playAudioFile becomes pendingStatus, the limit the playback
            // thread's once-per-second counter runs up to.
            this.owner.host.pendingStatus = AppUtils.playAudioFile(this.owner.host.appContext, string2);

            this.viewHolder.seekBar.setProgress(0);
            contentValues.put("playing_voicenote", Boolean.valueOf(true));
            // On the host, cancelled being true means audio is running; the playback loop
            // continues only while it stays true.
            this.owner.host.cancelled = true;
            this.owner.host.retryCount = 0;

        } else {
            // Here cancelled being true means the note is playing, so this branch pauses and keeps
            // the position returned by pauseAudio as the counter. Otherwise it resumes and shows
            // the stop icon.
            if (this.owner.host.cancelled) {
                this.owner.host.retryCount = AppUtils.pauseAudio();
                this.viewHolder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
                this.owner.host.cancelled = false;
            } else  {
                this.viewHolder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
                AppUtils.resumeAudio();
                this.owner.host.cancelled = true;
            }
        }
        // Interrupting the previous thread makes its sleep throw, which ends its loop through the
        // catch in VoicePlaybackRunnable.run.
        if (this.owner.host.workerThread != null) {
            this.owner.host.workerThread.interrupt();
        }

        // A new counter thread starts only while audio is running, that is after a start or a
        // resume, not after a pause.
        if (this.owner.host.cancelled) {
            this.owner.host.workerThread = new Thread(new VoicePlaybackRunnable(this, contentValues));
            this.owner.host.workerThread.start();
        }
        this.owner.notifyDataSetChanged();
    }

}
