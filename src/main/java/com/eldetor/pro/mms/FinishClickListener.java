/*
 * On a click, this finishes the PreviewActivity it was constructed with, which closes the preview
 * screen.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
  final PreviewActivity activity;

  FinishClickListener(PreviewActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    this.activity.finish();
  }
}
