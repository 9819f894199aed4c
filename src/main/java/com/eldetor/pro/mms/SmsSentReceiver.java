/*
 * Handles the sent-result broadcast for an SMS queued by MmsSender.sendSms, matching on the "id"
 * extra. Success stores status 3 and notifies the sender. Any other result sets sendAborted and,
 * for a one-part message not yet retried, starts an MmsRetryThread to resend after 20 seconds;
 * otherwise it stores failure status 2. The receiver unregisters itself after each matching
 * broadcast.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crittercism.app.Crittercism;

final class SmsSentReceiver extends BroadcastReceiver
{

	final MmsSender owner;
	private final long messageId;
	private final Context context;
	private final int partCount;
	private final MmsSender mmsSender;
	private final String senderNumber;
	private final String recipientNumber;
	private final String messageText;
	private final boolean isRetry;

	/**
	 * sendSms passes the same sender as both owner and mmsSender; toAddressAsIs is kept as
	 * senderNumber and handed back as the address argument on a resend.
	 */
	SmsSentReceiver(MmsSender owner, long nativeId, Context context, int count, MmsSender mmsSender, String toAddressAsIs, String recipientNumber, String messageText, boolean isRetry)
	{
		this.owner = owner;
		this.messageId = nativeId;

		this.context = context;
		this.partCount = count;
		this.mmsSender = mmsSender;
		this.senderNumber = toAddressAsIs;
		this.recipientNumber = recipientNumber;
		this.messageText = messageText;
		this.isRetry = isRetry;

	}

	@Override
	public final void onReceive(Context ourcontext, Intent _intent)
	{
		Bundle bundle = _intent.getExtras();
		long id = bundle.getLong("id");
		// we only care about our own intents, let's get out if it was somebody else
		if (id == this.messageId)
		{
			try
			{

				switch (getResultCode())
				{

				case -1: // success
						new MessageStore(context).setStatus(this.messageId, 3);
						owner.notifyFinished();

					break;
				default: // irregular situation
					owner.sendAborted = true;
					// owner.retryCount lives on the sender that the resend reuses, which limits
					// the resend to one: a first failure of a one-part message sees 0, raises it
					// to 1 and starts the resend, and a second failure sees 1 and stores the
					// failure.
					if (isRetry)
						owner.retryCount = 1;

					if (partCount == 1 && owner.retryCount == 0)
					{

						owner.retryCount++;

						// send again in 20 seconds

						MmsRetryThread thr = new MmsRetryThread(this, mmsSender, senderNumber, recipientNumber, messageText, messageId, isRetry);
						thr.start();

					}
					else
					{

						new MessageStore(context).setStatusAndTransfer(this.messageId, 2);
						owner.notifyFinished();

					}

					break;
				}
			}
			catch (Exception e)
			{
				Crittercism.logHandledException(e);
				new MessageStore(context).setStatusAndTransfer(this.messageId, 2);
				owner.notifyFinished();
			}
			finally
			{

				// unregistering a receiver that is not registered is ignored
				try
				{

					ourcontext.unregisterReceiver(this);

				}
				catch (Exception exp)
				{
				}
			}
		}
	}
}
