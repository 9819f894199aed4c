/*
 * Broadcast receiver for InboxActivity that refreshes the menu icon when it receives an intent,
 * but only while NativeService.sipEnabled is set.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceStateReceiver extends BroadcastReceiver {
    final InboxActivity activity;

    ServiceStateReceiver(InboxActivity outer) {
        activity = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NativeService.sipEnabled) {
            InboxActivity.updateMenuIcon();
        }
    }
}
