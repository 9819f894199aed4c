/*
 * Applies the SIP status code to the first menu row and sets a new CustomMenuAdapter on the list.
 * Codes "1" and "0" both offer a SIP call and start the quality check, differing only in the left
 * icon. "2" offers the free invite, and any other non-null value shows No Internet. Any exception
 * falls back to buildMenu.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class CustomMenuUpdater implements Runnable {
  final CustomMenuActivity activity;

  CustomMenuUpdater(final CustomMenuActivity a) {
    activity = a;
  }

  @Override
  public void run() {
    try {
      // A null status changes only the left icon, leaving the label and signal icon as they were.
      if (activity.sipStatus == null) {
        activity.icons.set(0, R.drawable.mail_receiving);
      } else if (activity.sipStatus.equalsIgnoreCase("1")) {
        activity.startQualityCheck();
        activity.icons.set(0, R.drawable.mail_delivered);
        activity.labels.set(0,
            CustomMenuActivity.instance.getResources().getString(R.string.make_sip_call));
      } else if (activity.sipStatus.equalsIgnoreCase("0")) {
        activity.startQualityCheck();
        activity.icons.set(0, null);
        activity.labels.set(0,
            CustomMenuActivity.instance.getResources().getString(R.string.make_sip_call));
      } else if (activity.sipStatus.equalsIgnoreCase("2")) {
        activity.icons.set(0, null);
        activity.labels.set(0,
            CustomMenuActivity.instance.getResources().getString(R.string.invite_call_free));
        activity.wifiIcons.set(0, null);
      } else {
        activity.icons.set(0, null);
        activity.wifiIcons.set(0, R.drawable.new_clear);
        activity.labels.set(0, "No Internet");
        activity.startQualityCheck();
      }

      final ListView listView = activity.findViewById(R.id.listView);
      // A new adapter is built instead of notifying the old one, so the list rereads all three
      // lists.
      activity.adapter =
          new CustomMenuAdapter(CustomMenuActivity.instance, activity.icons, activity.labels,
              activity.wifiIcons);
      listView.setAdapter(activity.adapter);
    } catch (Exception ex) {
      activity.buildMenu();
    }
  }
}
