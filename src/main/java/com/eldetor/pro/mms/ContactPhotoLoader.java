/*
 * A background thread fills MessageStore's photo cache for the recipients queued in
 * pendingThreads, then asks the UI to redraw through SharedListRefreshRunnable. Each pass holds
 * MessageStore.lock while it drains the queue from the front, posts a refresh if it handled any
 * entry, and waits on the lock until another thread notifies it. The loop ends when
 * MessageStore.loading becomes true or the wait is interrupted. On exit it clears
 * MessageStore.loaderThread so another loader can be started.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.crittercism.app.Crittercism;

final class ContactPhotoLoader extends Thread
{
	final ConversationReloadRunnable outer;
	private final Context context;
	private final ListView listView;

	ContactPhotoLoader(ConversationReloadRunnable conversationreloadrunnable, Context context1, ListView listview)
	{
		outer = conversationreloadrunnable;
		context = context1;
		listView = listview;
	}

	@Override
	public final void run()
	{
		while (!MessageStore.loading)
		{
			synchronized (MessageStore.lock)
			{
				AppUtils.releaseMediaResources();
				boolean flag = false;
				while (MessageStore.pendingThreads.size() > 0)
				{
					AppUtils.releaseMediaResources();
					try
					{
						ContentValues contentvalues = (ContentValues)MessageStore.pendingThreads.get(0);
						String s = contentvalues.getAsString("recipient");
						// Each entry is removed before its photo is loaded, so an entry that
						// throws later is dropped, not retried.
						MessageStore.pendingThreads.remove(0);
						if (!MessageStore.getPhotoCache().containsKey(s))
						{
							Bitmap bitmap1 = MessageStore.loadContactPhoto(s);
							Bitmap bitmap;
							if (bitmap1 != null)
							{
								// scale to 46dp wide, keeping the aspect ratio
								int i = AppUtils.dpToPx(context, 46);
								// Example: if dpToPx gives 92, a 200x100 photo has f = 2.0 and is
								// scaled to 92x46.
								float f = (float)bitmap1.getWidth() / (float)bitmap1.getHeight();
								bitmap = Bitmap.createScaledBitmap(bitmap1, i, (int)((float)i / f), false);
							} else if (contentvalues.getAsInteger("isgroup").intValue() == 1)
								bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.clients);
							else
								bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
							MessageStore.getPhotoCache().put(s, bitmap);
						}
						// The 20 ms pause runs while the lock is held, so other threads needing
						// MessageStore.lock wait for the whole queue to drain.
						Thread.sleep(20L);
						flag = true;
					}
					catch (InterruptedException interruptedexception)
					{
						flag = true;
						Thread.currentThread().interrupt();
						// Leaving the drain with the interrupt flag set makes the wait below throw
						// at once, which ends the outer loop.
						break;
					}
					catch (Exception exception)
					{
						Crittercism.logHandledException(exception);
						flag = true;
						try
						{
							Thread.sleep(100L);
							flag = true;
						}
						catch (InterruptedException interruptedexception)
						{
							Thread.currentThread().interrupt();
						}
					}
				}
				if (flag)
				{
					((Activity)context).runOnUiThread(new SharedListRefreshRunnable(this, listView));
				}
				try
				{
					AppUtils.releaseMediaResources();
					MessageStore.lock.wait();
					AppUtils.releaseMediaResources();
				}
				catch (InterruptedException interruptedexception)
				{
					break;
				}
			}
		}
		AppUtils.releaseMediaResources();
		MessageStore.loaderThread = null;
	}
}
