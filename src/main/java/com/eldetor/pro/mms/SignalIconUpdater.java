/*
 * Combines two readings into the first menu row's signal icon. The server connect rating in
 * defaultQuality picks the icon family (good, average, bad), and the Wi-Fi rating from
 * getWifiQuality picks level 3, 2 or 1. Status "2" clears the icon, and with no connect rating, No
 * Internet appears only after three consecutive failures. A new adapter is then set on the list
 * view.
 */
package com.eldetor.pro.mms;

import android.widget.ListView;

final class SignalIconUpdater implements Runnable {
  final CustomMenuActivity activity;
  private final ListView listView;

  SignalIconUpdater(final CustomMenuActivity a, final ListView l) {
    activity = a;
    listView = l;
  }

  @Override
  public void run() {
    // statusText is refreshed before the checks below read it; sipStatus must be non-null here or
    // equalsIgnoreCase throws.
    activity.statusText = activity.getWifiQuality(CustomMenuActivity.instance);
    if (activity.sipStatus.equalsIgnoreCase("2")) {
      activity.wifiIcons.set(0, null);
    } else if (CustomMenuActivity.defaultQuality == "QUALITY_GOOD") {
      activity.labels.set(0,
          CustomMenuActivity.instance.getResources().getString(R.string.make_sip_call));
      // Example: defaultQuality QUALITY_GOOD with statusText QUALITY_OK picks
      // wifi_new_good_2_small; any other statusText falls to level 1.
      if (activity.statusText == "QUALITY_GOOD") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_good_3_small);
      } else if (activity.statusText == "QUALITY_OK") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_good_2_small);
      } else
        activity.wifiIcons.set(0, R.drawable.wifi_new_good_1_small);
    } else if (CustomMenuActivity.defaultQuality == "QUALITY_OK") {
      activity.labels.set(0,
          CustomMenuActivity.instance.getResources().getString(R.string.make_sip_call));
      if (activity.statusText == "QUALITY_GOOD") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_average_3_small);
      } else if (activity.statusText == "QUALITY_OK") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_average_2_small);
      } else {
        activity.wifiIcons.set(0, R.drawable.wifi_new_average_1_small);
      }
    } else if (CustomMenuActivity.defaultQuality == "QUALITY_BAD") {
      activity.labels.set(0,
          CustomMenuActivity.instance.getResources().getString(R.string.make_sip_call));
      if (activity.statusText == "QUALITY_GOOD") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_bad_3_small);
      } else if (activity.statusText == "QUALITY_OK") {
        activity.wifiIcons.set(0, R.drawable.wifi_new_bad_2_small);
      } else {
        activity.wifiIcons.set(0, R.drawable.wifi_new_bad_1_small);
      }
    } else {
      // counter holds consecutive failed connection checks; below three the row is left alone, so
      // one or two misses do not switch it to No Internet.
      if (CustomMenuActivity.counter >= 3) {
        activity.icons.set(0, null);
        activity.wifiIcons.set(0, R.drawable.new_clear);
        activity.labels.set(0, "No Internet");
      }
    }
    // The adapter is rebuilt from the edited lists so the list view shows the changes.
    activity.adapter =
        new CustomMenuAdapter(CustomMenuActivity.instance, activity.icons, activity.labels,
            activity.wifiIcons);
    listView.setAdapter(activity.adapter);
  }
}
