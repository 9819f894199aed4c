/*
 * On a long press, opens HoudiniMmsActivity for a new message with an empty recipient and isgroup
 * 0, clearing activities above it in the task, and consumes the event by returning true.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.view.View;

final class NewMessageLongClickListener implements View.OnLongClickListener
{
  NewMessageLongClickListener(InboxActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onLongClick(View v)
  {
    Intent intent = new Intent(activity.getBaseContext(), HoudiniMmsActivity.class);
    intent.putExtra("recipient", "");
    intent.putExtra("isgroup", 0);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The result returns to InboxActivity tagged with request code 10.
    activity.startActivityForResult(intent, 10);
    return true;
  }
  final InboxActivity activity;
}
