/*
 * Waits 20 seconds on its own thread, then sends the same SMS again through the given sender with
 * the stored addresses, text, id and retry flag. An interrupt during the wait cancels the resend,
 * and any exception from the resend is swallowed.
 */
package com.eldetor.pro.mms;

final class MmsRetryThread extends Thread
{

	final SmsSentReceiver receiver;
	private final MmsSender mmsSender;
	private final String senderNumber;
	private final String recipientNumber;
	private final String messageText;
	private final long messageId;
	private final boolean isRetry;

	MmsRetryThread(SmsSentReceiver smsSentReceiver, MmsSender mmsSender, String senderNumber, String recipientNumber, String messageText, long messageId, boolean isRetry)
	{

		this.receiver = smsSentReceiver;
		this.mmsSender = mmsSender;
		this.senderNumber = senderNumber;
		this.recipientNumber = recipientNumber;
		this.messageText = messageText;
		this.messageId = messageId;
		this.isRetry = isRetry;

	}

	public final void run()
	{

		try
		{

			Thread.sleep(20000);

		}
		catch (InterruptedException exx)
		{
			// Interrupting the thread while it sleeps ends it without resending.
			return;
		}
		if (mmsSender != null)
		{

			try
			{

				mmsSender.sendSms(senderNumber, recipientNumber, messageText, messageId, isRetry);

			}
			catch (Exception e)
			{
			}
		}
	}

}
