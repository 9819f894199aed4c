/*
 * On the rating screen, this opens the app's market listing with a VIEW intent, records
 * "dontshowagain" as true, and finishes the RateActivity held in activeInstance.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateOnMarketListener implements View.OnClickListener {
  final RateActivity activity;
  private final SharedPreferences.Editor editor;

  RateOnMarketListener(RateActivity activity, SharedPreferences.Editor editor2) {
    this.activity = activity;
    this.editor = editor2;
  }

  public final void onClick(View view) {
    if (RateActivity.activeInstance != null) {
      RateActivity.activeInstance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.eldetor.pro.mms")));
      // The flag is written only after the store activity has been started.
      this.editor.putBoolean("dontshowagain", true);
      this.editor.commit();
    }
    RateActivity.activeInstance.finish();
  }
}
