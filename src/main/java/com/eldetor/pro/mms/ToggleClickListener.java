/*
 * On a click, this opens the currently shown picture through PreviewActivity.openCurrentPicture,
 * just as a tap does in SwipeTouchListener.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
  final PreviewActivity activity;

  ToggleClickListener(PreviewActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    PreviewActivity.openCurrentPicture(this.activity);
  }
}
