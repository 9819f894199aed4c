package com.eldetor.pro.mms;

import android.view.View;

/**
 * Forwards clicks to AttachmentListActivity.pickAudio. The clicked view is not passed on.
 */
final class AttachmentListClickListener implements View.OnClickListener {
    final AttachmentListActivity activity;

    AttachmentListClickListener(AttachmentListActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View view) {
        AttachmentListActivity.pickAudio(activity);
    }
}
