package com.eldetor.pro.mms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

final class RecipientTextWatcher2 implements TextWatcher
{
	final HoudiniMmsActivity activity;

	RecipientTextWatcher2(HoudiniMmsActivity activity)
	{
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	/**
	 * Shows "please wait" at once and debounces the search. Each change cancels the pending timer,
	 * so only the last edit's search runs.
	 */
	public final void afterTextChanged(Editable paramEditable)
	{
		TextView typingView = (TextView)activity.findViewById(R.id.textViewTyping);
		TextView localTextView = (TextView)activity.findViewById(R.id.textViewRecipient);
		typingView.setText(R.string.please_wait);
		localTextView.setText("");
		String str = paramEditable.toString();
		if ((str.length() == 0) && (!activity.recipientLocked))
		{
			activity.recipient = "";
			activity.recipientName = "";
			updateRecipient();
		}
		if (activity.searchTimer != null) {
			activity.searchTimer.cancel();
		}
		((ImageView)activity.findViewById(R.id.callImageView)).setVisibility(4);
		if ((str.length() == 0) && (activity.recipient == null))
			return;
		activity.searchTimer = new Timer();
		// Short input waits a second before searching
		int i = 0;
		// The delay is 1000 ms below 11 characters unless skipSearchDelay is set, else 0. Example:
		// "55512" waits, an 11-digit number does not.
		if ((str.length() < 11) && (!activity.skipSearchDelay.booleanValue()))
			i = 1000;
		activity.searchTimer.schedule(new DelayedSearchTask(this, str), i);
	}

	/**
	 * Resolves the typed text into recipient, recipientName and recipientNumber; a locked
	 * recipient is left as it is.
	 */
	final void updateRecipient()
	{
		activity.skipSearchDelay = false;
		if (!activity.recipientLocked)
		{
			AutoCompleteTextView recipientView = (AutoCompleteTextView)activity.findViewById(R.id.autoCompleteTextViewRecipient);
			activity.recipient = recipientView.getText().toString();
			String typedRecipient = activity.recipient;
			activity.recipient = ContactResolver.normalizeNumber(HoudiniMmsActivity.instance, activity.recipient);
			// If normalizing changed the text, it is written back and this returns. setText fires
			// afterTextChanged again, which schedules the next pass with the normalized text.
			if (!typedRecipient.equalsIgnoreCase(activity.recipient))
			{
				recipientView.setText(activity.recipient);
				return;
			}
			activity.recipientError = false;
			((TextView)activity.findViewById(R.id.textViewMessageInfo)).setTextColor(-16777216);
			activity.recipientName = HoudiniMmsActivity.lookupContactName(HoudiniMmsActivity.instance, activity.recipient);
			// recipientNumber is set here only if normalizing again, with spaces removed, gives
			// the same text.
			if (ContactResolver.normalizeNumber(HoudiniMmsActivity.instance, activity.recipient).replace(" ", "").equals(activity.recipient))
				activity.recipientNumber = activity.recipient;
			// With no contact name, the text is treated as a name and its number is looked up. A
			// match becomes the recipient and the typed text its name.
			if ((activity.recipientName == null) || (activity.recipientName.equals(activity.recipient)))
			{
				String resolvedNumber = HoudiniMmsActivity.lookupNumberByName(activity.recipient);
				if ((resolvedNumber != null) && (!resolvedNumber.equals(activity.recipient)))
				{
					activity.recipientName = activity.recipient;
					activity.recipient = resolvedNumber;
					HoudiniMmsActivity.access$6400(activity, true);
				}
				else
				{
					activity.recipientName = activity.recipient;
					HoudiniMmsActivity.access$6400(activity, false);
				}
			}
			else
			{
				HoudiniMmsActivity.access$6400(activity, false);
			}
		}
		if (!activity.recipientLocked) {
			activity.recipient = AppUtils.stripNonAscii(activity.recipient);
		}
		// Set from the final recipient on every path that reaches here.
		activity.recipientNumber = activity.recipient;
		activity.onRecipientChanged();
	}
}
