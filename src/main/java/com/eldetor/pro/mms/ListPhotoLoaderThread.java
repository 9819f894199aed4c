/*
 * Started by MessageListLoader, this thread loads and caches contact photos for the recipients
 * queued in MessageStore.pendingThreads, then posts PhotoBatchRefreshRunnable so its own adapter
 * and list redraw. Like ContactPhotoLoader, it drains the queue under MessageStore.lock and waits
 * on the lock for a notify. It stops when loading turns true or the wait is interrupted, then
 * clears MessageStore.loaderThread so MessageListLoader can start another.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crittercism.app.Crittercism;

final class ListPhotoLoaderThread extends Thread
{
	final MessageListLoader outer;
	private final Context context;
	private final ArrayAdapter adapter;
	private final ListView listView;

	ListPhotoLoaderThread(MessageListLoader messagelistloader, Context ctx, ArrayAdapter ad, ListView listview)
	{
		outer = messagelistloader;
		context = ctx;
		adapter = ad;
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
						String recipient = contentvalues.getAsString("recipient");
						MessageStore.pendingThreads.remove(0);
						if (!MessageStore.getPhotoCache().containsKey(recipient))
						{
							Bitmap bitmap1 = MessageStore.loadContactPhoto(recipient);
							Bitmap bitmap;
							if (bitmap1 != null)
							{
								// scale to 46dp wide, keeping the aspect ratio
								int i = AppUtils.dpToPx(context, 46);
								float f = (float)bitmap1.getWidth() / (float)bitmap1.getHeight();
								// Example: with a 92 px width, a 120x160 photo gives f = 0.75 and
								// becomes 92x122.
								bitmap = Bitmap.createScaledBitmap(bitmap1, i, (int)((float)i / f), false);
							} else if (contentvalues.getAsInteger("isgroup").intValue() == 1)
								bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.clients);
							else
								bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
							// The bitmap is cached under the raw recipient string, which is the
							// key CallLogAdapter looks up.
							MessageStore.getPhotoCache().put(recipient, bitmap);
						}
						Thread.sleep(20L);
						flag = true;
					}
					catch (Exception exception)
					{
						Crittercism.logHandledException(exception);
						// An InterruptedException from the 20 ms sleep also lands here. The flag
						// is restored, so the 100 ms sleep throws at once and the queue keeps
						// draining. The wait below then throws and ends the loop.
						if (exception instanceof InterruptedException)
							Thread.currentThread().interrupt();
						flag = true;
						try
						{
							Thread.sleep(100L);
							flag = true;
						}
						catch (InterruptedException interruptedexception) { Thread.currentThread().interrupt(); }
					}
				}
				if (flag)
				{
					((Activity)context).runOnUiThread(new PhotoBatchRefreshRunnable(this, adapter, listView));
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
