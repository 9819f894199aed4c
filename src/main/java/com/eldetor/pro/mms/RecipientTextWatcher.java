/*
 * Watches the recipient field. Any edit blanks the shown recipient name. After each edit the
 * pending lookup timer is cancelled and a new one-second RecipientSearchTask is scheduled, so only
 * the text left after a pause gets searched.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Timer;

final class RecipientTextWatcher implements TextWatcher {

    final CreateGroupActivity activity;

    RecipientTextWatcher(CreateGroupActivity createGroupActivity) {
        activity = createGroupActivity;
    }

    public final void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        ((TextView) activity.findViewById(R.id.textViewRecipient)).setText("");
    }

    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
        String s = editable.toString();
        // Clearing the field also clears the static recipient number and name and resolves again
        // at once.
        if (s.length() == 0) {
            CreateGroupActivity.recipientNumber = "";
            CreateGroupActivity.recipientName = "";
            activity.resolveRecipient();
        }
        // A new Timer, with its own thread, is created for each edit. Cancelling the old Timer
        // drops its task if that task has not run yet.
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        // Look the recipient up once typing has paused for a second
        if (s.length() != 0 || CreateGroupActivity.recipientNumber != null) {
            activity.timer = new Timer();
            activity.timer.schedule(new RecipientSearchTask(this, s), 1000L);
        }
    }
}
