/*
 * Handles the delivery report broadcast for an SMS sent by MmsSender.sendSms and ignores
 * broadcasts carrying another id. On success it stores status 4 and tells the sender to finish. On
 * any other result it sets the sender's sendAborted flag, which sendSms checks before each part,
 * and it unregisters itself after each matching broadcast.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crittercism.app.Crittercism;

final class SmsDeliveredReceiver extends BroadcastReceiver
{

	final MmsSender owner;
	private final long messageId;
	private final Context context;

	SmsDeliveredReceiver(MmsSender owner, long nativeId, Context context)
	{
		this.owner = owner;
		this.messageId = nativeId;
		this.context = context;

	}

	@Override
	public final void onReceive(Context outercontext, Intent _intent)
	{
		Bundle bundle = _intent.getExtras();
		long id = bundle.getLong("id");
		// we only care about our own intents, let's get out if it was somebody else
		if (id == this.messageId)
		{
			try
			{
				// -1 is the value of Activity.RESULT_OK.
				switch (getResultCode())
				{

				case -1: // success

					new MessageStore(context).setStatusAndTransfer(this.messageId, 4);
					owner.notifyFinished();

					break;

				case Activity.RESULT_CANCELED:

					new MessageStore(context);

					owner.sendAborted = true;
					owner.notifyFinished();

					break;
				default:

					getResultCode();
					new MessageStore(context);

					owner.sendAborted = true;
					owner.notifyFinished();

					break;
				}
			}
			catch (Exception e)
			{
				Crittercism.logHandledException(e);
				// Only this exception path stores the failure status here; a cancelled or other
				// result leaves the stored status unchanged.
				new MessageStore(context).setStatusAndTransfer(this.messageId, 2);
				owner.sendAborted = true;
				owner.notifyFinished();
			}
			finally
			{

				// unregistering a receiver that is not registered is ignored
				try
				{

					outercontext.unregisterReceiver(this);

				}
				catch (Exception exp)
				{
				}
			}
		}
	}
}
