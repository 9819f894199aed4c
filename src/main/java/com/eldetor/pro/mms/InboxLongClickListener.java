/*
 * Opens the dialer from the inbox on a long press and returns false, so the long click is reported
 * as not consumed.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class InboxLongClickListener
  implements View.OnLongClickListener
{
  InboxLongClickListener(InboxActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onLongClick(View v)
  {
    InboxActivity.openDialer(activity);
    return false;
  }

  final InboxActivity activity;
}
