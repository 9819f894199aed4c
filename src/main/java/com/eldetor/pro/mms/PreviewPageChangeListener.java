/*
 * Mirrors the pager's selection into the gallery and updates a picture counter. Only
 * onPageSelected does any work; the other two callbacks are empty.
 */
package com.eldetor.pro.mms;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.Gallery;
import android.widget.TextView;

final class PreviewPageChangeListener implements OnPageChangeListener {
  final PreviewActivity activity;

  PreviewPageChangeListener(PreviewActivity activity) {
    this.activity = activity;
  }

  public final void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  public final void onPageScrollStateChanged(int arg0) {
  }

  public final void onPageSelected(int arg0) {
    Gallery gallery = this.activity.findViewById(R.id.gallery1);
    TextView pictureAmount = this.activity.findViewById(R.id.editTextPictureAmount);
    gallery.setSelection(arg0);
    // Pages are zero-based, so one is added: selecting page 2 out of 5 pictures shows "3 / 5".
    pictureAmount.setText(new StringBuilder(String.valueOf(arg0 + 1)).append(" / ").append(String.valueOf(this.activity.pictures.size())).toString());
  }
}
