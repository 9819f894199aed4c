package com.eldetor.pro.mms;

import android.content.Context;
import android.content.Intent;

final class InviteIntentRunnable implements Runnable
{
	final InviteProgressRunnable progressRunnable;
	private final Context context;
	private final String message;
	
	InviteIntentRunnable(InviteProgressRunnable progressRunnable, Context context, String message)
	{
		this.progressRunnable = progressRunnable;
		this.context = context;
		this.message = message;
	}
	
	@Override
	public final void run()
	{
		// Launch multi activity which supports these functionalities
		Intent _Intent = null;

		// Current invitation text
		String invitationText = context.getResources().getString(R.string.invitation_text);

		// Select recent recipients
		String recipients = MessageStore.getRecentRecipients(invitationText);

		// Count of commas in the recipient numbers
		int commaCount = 0;

		// Select right amount of recipients to invite
		for (int m = 0; m < recipients.length(); m++)
		{
			if (recipients.charAt(m) == ',')
			{
				commaCount++;
			}
		}

		// We should add all messages numbers up to 6
		if (commaCount < 6)
		{
			// Select recipient amount
			int recipientAmount = 6 - commaCount;
			// Set new recipients to indicate all recipients
			recipients = AppUtils.collectRecentSmsNumbers(context, recipientAmount, recipients);
		}

		// Update comma count again
		commaCount = 0;

		// Select right amount of recipients to invite
		for (int m = 0; m < recipients.length(); m++)
		{
			if (recipients.charAt(m) == ',')
			{
				commaCount++;
			}
		}

		// We should add all messages numbers up to 6
		if (commaCount < 6)
		{
			// Select recipient amount
			int recipientAmount = 6 - commaCount;
			// Set new recipients to indicate all recipients
			recipients = AppUtils.collectRecentCallNumbers(context, recipientAmount, recipients);
		}

		_Intent = new Intent(context, HoudiniMmsManyActivity.class);

		// Set the recipients of message and message content to new string
		_Intent.putExtra("recipient", recipients);
		// isgroup 0, an empty attach_path and attach_type -1 mean a text-only invite. InviteBuddy
		// marks it as one.
		_Intent.putExtra("isgroup", 0);
		_Intent.putExtra("msg", message);
		_Intent.putExtra("InviteBuddy", "InviteBuddy");
		_Intent.putExtra("attach_path", "");
		_Intent.putExtra("attach_type", -1);
		// CLEAR_TOP reuses an existing HoudiniMmsManyActivity and clears the activities above it.
		_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Start activity
		context.startActivity(_Intent);
	}
}
