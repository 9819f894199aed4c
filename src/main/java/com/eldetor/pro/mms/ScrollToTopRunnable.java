/*
 * Runnable that scrolls a ListView to its first row, so it can be posted to run after the list is
 * laid out.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class ScrollToTopRunnable
  implements Runnable
{
  final SelectProviderActivity activity;
  private final ListView listView;

  ScrollToTopRunnable(SelectProviderActivity activity, ListView listView)
  {
    this.activity = activity;
    this.listView = listView;
  }

  @Override
  public final void run()
  {
    // Position 0 is the first row. On an empty list this call has no row to show.
    this.listView.setSelection(0);
  }
}
