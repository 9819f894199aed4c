/*
 * Forwards every click to the static AttachmentListActivity.pickContact, passing the activity
 * captured at construction; the clicked view is ignored.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class AttachmentListBackClickListener implements View.OnClickListener {
    final AttachmentListActivity activity;
    AttachmentListBackClickListener(final AttachmentListActivity activity) { this.activity = activity; }
    public void onClick(final View v){
        AttachmentListActivity.pickContact(this.activity);
    }
}
