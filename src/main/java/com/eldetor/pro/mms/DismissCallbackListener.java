/*
 * Does nothing when its dialog button is clicked. Closing is left to the AlertDialog's own button
 * handling.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class DismissCallbackListener implements DialogInterface.OnClickListener {
    final HoudiniMmsActivity activity;
    DismissCallbackListener(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
