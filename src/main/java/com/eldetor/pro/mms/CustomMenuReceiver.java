/*
 * On any broadcast it receives, redraws the custom menu list through
 * CustomMenuActivity.refreshListView; the intent's action and extras are ignored.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CustomMenuReceiver extends BroadcastReceiver {
  final CustomMenuActivity activity;

  CustomMenuReceiver(final CustomMenuActivity a) {
    activity = a;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    CustomMenuActivity.refreshListView(activity);
  }
}
