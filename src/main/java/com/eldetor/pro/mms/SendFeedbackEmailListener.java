/*
 * On the rating screen, this opens an email composer addressed to the support mailbox with a fixed
 * subject, records "dontshowagain" as true, and finishes the RateActivity held in activeInstance.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class SendFeedbackEmailListener implements View.OnClickListener {
  final RateActivity activity;
  private final SharedPreferences.Editor editor;

  SendFeedbackEmailListener(RateActivity activity, SharedPreferences.Editor editor2) {
    this.activity = activity;
    this.editor = editor2;
  }

  public final void onClick(View view) {
    if (RateActivity.activeInstance != null) {
      Intent emailIntent = new Intent("android.intent.action.SENDTO");
      // setData, called after setType, clears that type, so the intent is matched by its mailto:
      // data alone.
      emailIntent.setType("text/plain");
      emailIntent.putExtra("android.intent.extra.SUBJECT", "inChat Pro Observation");
      emailIntent.setData(Uri.parse("mailto:support@mail.example"));
      // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
      emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      RateActivity.activeInstance.startActivity(emailIntent);
      this.editor.putBoolean("dontshowagain", true);
      this.editor.commit();
    }
    RateActivity.activeInstance.finish();
  }
}
