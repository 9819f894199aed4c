/*
 * Debounces typing in the chat recipient box. Each edit clears the recipient label, cancels the
 * activity's pending timer and schedules a DelayedSearchTask. That task posts a SearchRunnable to
 * the UI thread, which calls updateRecipient for text longer than two characters. updateRecipient
 * normalizes what was typed, resolves a contact name (or a number for a typed name), updates the
 * recipient views and reloads the messages. All of this state lives on the HoudiniMmsActivity.
 */
package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

final class ChatRecipientTextWatcher implements TextWatcher
{
	final HoudiniMmsActivity activity;

	ChatRecipientTextWatcher(HoudiniMmsActivity activity)
	{
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	public final void afterTextChanged(Editable paramEditable)
	{
		TextView typingView = activity.findViewById(R.id.textViewTyping);
		TextView localTextView = activity.findViewById(R.id.textViewRecipient);
		typingView.setText(R.string.please_wait);
		localTextView.setText("");
		String str = paramEditable.toString();
		// Clearing the box of a one-to-one chat resets the recipient at once, before any delay.
		if ((str.length() == 0) && (!activity.isGroup))
		{
			activity.recipientNumber = "";
			activity.recipientName = "";
			updateRecipient();
		}
		// Only one search is pending at a time: each keystroke cancels the previous timer as a
		// whole.
		if (activity.refreshTimer != null) {
			activity.refreshTimer.cancel();
		}
		((ImageView)activity.findViewById(R.id.callImageView)).setVisibility(View.INVISIBLE);
		// An empty box with a null recipient number schedules nothing.
		if ((str.length() == 0) && (activity.recipientNumber == null))
			return;
		activity.refreshTimer = new Timer();
		// Short input waits a second before searching
		int i = 0;
		// The delay is 1000 ms below 11 characters unless bypassCheck is set, else 0. Example:
		// "55512" waits, an 11-digit number does not.
		if ((str.length() < 11) && (!activity.bypassCheck.booleanValue()))
			i = 1000;
		activity.refreshTimer.schedule(new DelayedSearchTask(this, str), i);
	}

	/**
	 * Resolves the typed text into recipientName and recipientNumber; a group's recipient (its
	 * thread id) is left as it is.
	 */
	final void updateRecipient()
	{
		activity.bypassCheck = false;
		if (!activity.isGroup)
		{
			AutoCompleteTextView recipientView = activity.findViewById(R.id.autoCompleteTextViewRecipient);
			activity.recipientNumber = recipientView.getText().toString();
			String typedRecipient = activity.recipientNumber;
			activity.recipientNumber = ContactResolver.normalizeNumber(HoudiniMmsActivity.instance, activity.recipientNumber);
			// If normalizing changed the text, writing it back fires afterTextChanged again, and
			// that later pass resolves the name; this pass stops here.
			if (!typedRecipient.equalsIgnoreCase(activity.recipientNumber))
			{
				recipientView.setText(activity.recipientNumber);
				return;
			}
			activity.recipientError = false;
			((TextView)activity.findViewById(R.id.textViewMessageInfo)).setTextColor(-16777216);
			activity.recipientName = HoudiniMmsActivity.lookupContactName(HoudiniMmsActivity.instance, activity.recipientNumber);
			// No contact name, or a name equal to the number, means the text may itself be a name.
			// findPhoneByName is tried, and if it finds a different number the pair is swapped so
			// the typed text becomes the name.
			if ((activity.recipientName == null) || (activity.recipientName.equals(activity.recipientNumber)))
			{
				String resolvedNumber = HoudiniMmsActivity.findPhoneByName(activity.recipientNumber);
				if ((resolvedNumber != null) && (!resolvedNumber.equals(activity.recipientNumber)))
				{
					activity.recipientName = activity.recipientNumber;
					activity.recipientNumber = resolvedNumber;
					HoudiniMmsActivity.updateRecipientViewFor(activity, true);
				}
				else
				{
					activity.recipientName = activity.recipientNumber;
					HoudiniMmsActivity.updateRecipientViewFor(activity, false);
				}
			}
			else
			{
				HoudiniMmsActivity.updateRecipientViewFor(activity, false);
			}
		}
		if (!activity.isGroup) {
			activity.recipientNumber = AppUtils.stripNonAscii(activity.recipientNumber);
		}
		activity.refreshMessages();
	}
}
