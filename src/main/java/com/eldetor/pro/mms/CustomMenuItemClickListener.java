/*
 * Dispatches a menu tap by matching the tapped label against three localized strings: SIP call,
 * SMS invite or regular call. The invite path sends the invitation text and closes the menu. After
 * any tap, a live CallLogActivity is finished; an error there, such as no instance, is ignored.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;

final class CustomMenuItemClickListener implements AdapterView.OnItemClickListener {
  final CustomMenuActivity activity;

  CustomMenuItemClickListener(final CustomMenuActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view,
      int position, long id) {
    // Labels are matched by text, so they must match what the updaters write into slot 0.
    if (activity.labels
        .get(position)
        .equalsIgnoreCase(
            CustomMenuActivity.instance.getResources()
                .getString(R.string.make_sip_call))) {

      AppUtils.makeSipCall(CustomMenuActivity.instance, activity.recipient, true);

    } else if (activity.labels.get(position).equalsIgnoreCase(
        CustomMenuActivity.instance.getResources()
            .getString(R.string.invite_call_free))) {

      AppUtils.storeAndSendSms(
          CustomMenuActivity.instance,
          activity.recipient,
          CustomMenuActivity.instance.getResources()
              .getString(R.string.invitation_text),
          "");
      activity.finish();

    } else if (activity.labels.get(position).equalsIgnoreCase(
        CustomMenuActivity.instance.getResources()
            .getString(R.string.make_call))) {

      AppUtils.placeCallOrDial(CustomMenuActivity.instance, activity.recipient, true);
    }
    try {
      CallLogActivity.instance.finish();
    } catch (Exception ee) {
    }
  }
}
