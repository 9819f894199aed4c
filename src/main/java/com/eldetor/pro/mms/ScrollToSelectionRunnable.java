/*
 * Runnable that scrolls a ListView to the activity's current selection. With no selection it falls
 * back to the top of the list and calls the activity's handler.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class ScrollToSelectionRunnable
  implements Runnable
{
  final SelectProviderActivity activity;
  private final ListView listView;

  ScrollToSelectionRunnable(SelectProviderActivity activity, ListView listView)
  {
    this.activity = activity;
    this.listView = listView;
  }

  @Override
  public final void run()
  {
    // -1 marks that no provider is selected.
    if (this.activity.selectedIndex == -1)
    {
      this.listView.setSelection(0);
      SelectProviderActivity.handleEmptySelection(this.activity, this.listView);
    }
    else
    {
      this.listView.setSelection(this.activity.selectedIndex);
    }
  }
}
