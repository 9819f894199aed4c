package com.eldetor.pro.mms;

import android.view.View;

/**
 * The photo button of the attachment list: picks pictures from the gallery.
 */
final class PhotoClickListener implements View.OnClickListener {
    final AttachmentListActivity activity;

    PhotoClickListener(AttachmentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AttachmentListActivity.pickPhotos(activity);
    }
}
