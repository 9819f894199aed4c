/*
 * On a click, this opens PreviewActivity's context menu for the clicked view, so a plain tap
 * brings up the menu.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class OpenContextMenuListener implements View.OnClickListener {
  final PreviewActivity activity;

  OpenContextMenuListener(PreviewActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    this.activity.openContextMenu(view);
  }
}
