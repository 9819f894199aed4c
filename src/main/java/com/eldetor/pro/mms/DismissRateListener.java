/*
 * On the rating screen, this click stores "dontshowagain" as true when an editor was supplied,
 * then finishes the RateActivity held in activeInstance.
 */
package com.eldetor.pro.mms;

import android.content.SharedPreferences;
import android.view.View;

final class DismissRateListener implements View.OnClickListener {
  final RateActivity activity;
  private final SharedPreferences.Editor editor;

  DismissRateListener(RateActivity activity, SharedPreferences.Editor editor2) {
    this.activity = activity;
    this.editor = editor2;
  }

  public final void onClick(View view) {
    // With a null editor the flag is not saved, but the screen still closes.
    if (this.editor != null) {
      this.editor.putBoolean("dontshowagain", true);
      this.editor.commit();
    }
    RateActivity.activeInstance.finish();
  }
}
