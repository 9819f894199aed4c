/*
 * Keeps the pager in step with the thumbnail gallery: the tapped gallery position becomes the
 * ViewPager's current page, so both must list the pictures in the same order.
 */
package com.eldetor.pro.mms;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
  final PreviewActivity activity;

  GalleryItemClickListener(PreviewActivity activity) {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    ((ViewPager) this.activity.findViewById(R.id.view_pager)).setCurrentItem(position);
  }
}
