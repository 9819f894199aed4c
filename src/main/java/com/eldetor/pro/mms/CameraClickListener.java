package com.eldetor.pro.mms;

import android.view.View;

/**
 * The camera button of the attachment list: takes a photo.
 */
final class CameraClickListener implements View.OnClickListener {
    final AttachmentListActivity activity;

    CameraClickListener(AttachmentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AttachmentListActivity.takePhoto(activity);
    }
}
