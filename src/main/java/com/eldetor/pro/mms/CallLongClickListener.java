/*
 * Long-press handler for the call control. It places a call to the activity's recipientNumber when
 * SIP is enabled and either a call is active or sendMethod is 2. In every other case it opens the
 * context menu of callImageView.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class CallLongClickListener implements View.OnLongClickListener {
    CallLongClickListener(final HoudiniMmsActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(final View v) {
        if (!NativeService.sipEnabled) {
            this.activity.openContextMenu(this.activity.findViewById(R.id.callImageView));
        } else if (!NativeService.callActive) {
            if (NativeService.sendMethod != 2) {
                this.activity.openContextMenu(this.activity.findViewById(R.id.callImageView));
            } else {
                AppUtils.placeCall(HoudiniMmsActivity.context, this.activity.recipientNumber);
            }
        } else {
            AppUtils.placeCall(HoudiniMmsActivity.context, this.activity.recipientNumber);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    final HoudiniMmsActivity activity;
}
