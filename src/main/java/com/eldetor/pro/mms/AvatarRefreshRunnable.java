/*
 * Redraws the conversation list on the UI thread after AvatarLoaderThread has cached new photos,
 * so the rows rebind and pick up the cached bitmaps.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class AvatarRefreshRunnable
  implements Runnable
{
  AvatarRefreshRunnable(AvatarLoaderThread avatarloaderthread, ListView listview)
  {
    super();
    this.loaderThread = avatarloaderthread;
    this.listView = listview;
  }

  public final void run()
  {
    AppUtils.releaseMediaResources();

    // The adapter may not be published yet. A failure in the notify call is swallowed so the
    // invalidate still runs.
    if (MessageStore.listAdapter != null)
      try
      {
        MessageStore.listAdapter.notifyDataSetChanged();
      }
      catch(Exception ex){}
    AppUtils.releaseMediaResources();

    listView.invalidateViews();
    AppUtils.releaseMediaResources();
  }
  final AvatarLoaderThread loaderThread;
  private final ListView listView;
}
