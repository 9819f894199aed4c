/*
 * Watches a name field on the group screen. Every change sets firstLabel's text colour to white
 * (-1), clears the activity's recipientPending flag, and shows hintLabel only while the field is
 * empty. When text was inserted and differs from the last handled value, it replaces the text with
 * an emoji-rendered Spannable.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class MemberNameTextWatcher implements TextWatcher {

    private final EditText nameInput;
    private final TextView firstLabel;
    private final TextView hintLabel;
    final CreateGroupActivity activity;

    MemberNameTextWatcher(CreateGroupActivity createGroupActivity, EditText edittext, TextView textview, TextView hintTextView) {
        activity = createGroupActivity;
        nameInput = edittext;
        firstLabel = textview;
        hintLabel = hintTextView;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        String s = nameInput.getText().toString();
        firstLabel.setTextColor(-1);
        activity.recipientPending = false;
        if (s.length() == 0L) {
            hintLabel.setVisibility(View.VISIBLE);
        } else {
            hintLabel.setVisibility(View.INVISIBLE);
        }
        // lastQuery stops re-entry. The setText below fires onTextChanged again, but that text
        // matches lastQuery and fails the test, so the replacement happens once. Deletions (count
        // 0) never trigger it.
        if (CreateGroupActivity.instance != null && count > 0 && !s.equalsIgnoreCase(CreateGroupActivity.lastQuery)) {
            CreateGroupActivity.lastQuery = s;
            // The selection is saved before setText, which would otherwise reset the cursor, and
            // restored afterwards.
            int selectionStart = nameInput.getSelectionStart();
            int selectionEnd = nameInput.getSelectionEnd();
            Spannable spannable = AppUtils.applyEmoji(CreateGroupActivity.instance, s);
            if (spannable != null) {
                nameInput.setText(spannable);
                nameInput.setSelection(selectionStart, selectionEnd);
            }
        }
    }
}
