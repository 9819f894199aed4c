/*
 * Sends one MMS through AppUtils.sendMmsMessage with attachment type -1, the given attachment path
 * and a size limit of 640. While NativeService.callActive is true, nothing is sent; the message
 * goes to AppUtils.handleSendMessageError with an empty string and a fresh random UUID instead.
 */
package com.eldetor.pro.mms;

import android.content.Context;

import java.util.UUID;

final class SendMmsRunnable implements Runnable
{
	private final Context context;
	private final String recipient;
	private final String message;
	private final long timestamp;
	private final int attachType;
	private final String attachPath;
	private final int maxSize;
	
	SendMmsRunnable(Context context, String recipient, String message, long timestamp, String attachPath)
	{
		this.context = context;
		this.recipient = recipient;
		this.message = message;
		this.timestamp = timestamp;
		this.attachType = -1;
		this.attachPath = attachPath;
		this.maxSize = 640;
	}
	
	@Override
	public final void run()
	{
		if(NativeService.callActive == true)
		{
			AppUtils.handleSendMessageError(context, recipient, message, "", timestamp, UUID.randomUUID().toString());
		}
		else
		{
			if (AppUtils.sendMmsMessage(context, recipient, message, attachPath, attachType, maxSize, timestamp) == true)
			{
				// MMS was sent ok
			}
		}
	}
}
