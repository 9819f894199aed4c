/*
 * Shows message options for a non-group chat without an active call; hides them otherwise.
 */
package com.eldetor.pro.mms;

import android.view.View;

final class ToggleLongClickListener implements View.OnLongClickListener {
    final HoudiniMmsActivity activity;
    ToggleLongClickListener(HoudiniMmsActivity activity) { this.activity = activity; }
    public boolean onLongClick(final View v) {
        if (!NativeService.callActive && !this.activity.isGroup) {
            this.activity.showMessageOptions();
        }
        else {
            this.activity.hideMessageOptions();
        }
        // Returning false leaves the long press unconsumed, so the view's click is still performed
        // on release.
        return false;
    }
}
