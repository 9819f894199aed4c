/*
 * Forwards every click to the static AttachmentListActivity.pickVideo, passing the activity
 * captured at construction; the clicked view is ignored.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class AttachmentListDeleteClickListener implements View.OnClickListener {
    final AttachmentListActivity activity;
    AttachmentListDeleteClickListener(final AttachmentListActivity activity) { this.activity = activity; }
    public void onClick(final View v){
        AttachmentListActivity.pickVideo(this.activity);
    }
}
