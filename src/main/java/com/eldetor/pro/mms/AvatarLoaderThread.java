/*
 * Background worker that fills the shared MessageStore photo cache for the conversations queued in
 * MessageStore.pendingThreads. It drains that queue while holding MessageStore.lock. If it handled
 * at least one entry, it posts AvatarRefreshRunnable to the UI thread, then waits on the same lock
 * until AdapterSwapRunnable notifies it. The loop ends when MessageStore.loading is set or the
 * wait is interrupted, and the thread then clears MessageStore.loaderThread.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.crittercism.app.Crittercism;

final class AvatarLoaderThread extends Thread
{
  AvatarLoaderThread(ConversationLoadRunnable conversationloadrunnable, Context context, ListView listview)
  {
    super();
    this.loader = conversationloadrunnable;
    this.context = context;
    listView = listview;
  }

  public final void run()
  {
    for (; ; )
    {
      // loading is checked only here, once per pass, so a thread blocked in wait sees it only
      // after being woken.
      if ((MessageStore.loading))
      {
        break;
      }

      synchronized (MessageStore.lock)
      {
        AppUtils.releaseMediaResources();
        boolean refreshRequired = false;
        while (MessageStore.pendingThreads.size() > 0)
        {
          AppUtils.releaseMediaResources();
          try
          {

            refreshRequired = true;
            ContentValues cv = (ContentValues)MessageStore.pendingThreads.get(0);
            String from = cv.getAsString("recipient");
            MessageStore.pendingThreads.remove(0);

            // A recipient already in the cache is skipped, but its entry is still removed from the
            // queue and the flag still triggers a refresh.
            if (!MessageStore.getPhotoCache().containsKey(from))
            {
              Bitmap photoBitmap = null;
              photoBitmap = MessageStore.loadContactPhoto(from);
              if (photoBitmap != null)
              {
                // Scales the photo to a fixed width of 46 dp and keeps the aspect ratio. For
                // example, with sz at 92 px and a 200x100 photo, ratio is 2.0 and the height
                // becomes 46.
                int sz = AppUtils.dpToPx(context, 46);
                float ratio = (float) photoBitmap.getWidth()
                  / photoBitmap.getHeight();
                int imgHeight = (int)(sz / ratio);
                photoBitmap = Bitmap.createScaledBitmap(photoBitmap, sz, imgHeight, false);
              }
              else
              {
                int isGroup = cv.getAsInteger("isgroup").intValue();
                if (isGroup == 1)
                  photoBitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.clients);
                else {
                  photoBitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
                }
              }
              // Placeholder drawables are cached too, so a contact without a photo is not looked
              // up again while its key stays in the cache.
              MessageStore.getPhotoCache().put(from, photoBitmap);
            }
            // sleep does not release MessageStore.lock, so other code synchronizing on it waits
            // through these pauses.
            AvatarLoaderThread.sleep(20);
          }
          catch (Exception ex)
          {
            Crittercism.logHandledException(ex);
            // Restoring the interrupt flag lets the queue still drain, but the later lock.wait
            // then throws at once and ends the loop.
            if (ex instanceof InterruptedException)
              Thread.currentThread().interrupt();
            try {
              AvatarLoaderThread.sleep(100);
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
            }
          }
        }
        if (refreshRequired)
        {
          ((Activity)context).runOnUiThread(new AvatarRefreshRunnable(this, listView));
        }

        try
        {
          AppUtils.releaseMediaResources();
          // wait releases MessageStore.lock until another thread calls notify on it, which
          // AdapterSwapRunnable does after installing a new adapter.
          MessageStore.lock.wait();
          AppUtils.releaseMediaResources();
        } catch (InterruptedException e) {
          break;
        }
      }
    }
    AppUtils.releaseMediaResources();

    // Clearing the shared slot lets the next load runnable start a fresh loader.
    MessageStore.loaderThread = null;
  }

  final ConversationLoadRunnable loader;
  private final Context context;
  private final ListView listView;
}
