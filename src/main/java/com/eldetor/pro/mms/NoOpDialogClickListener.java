/*
 * Dialog button handler for HoudiniMmsManyActivity that does nothing, leaving the dialog to close
 * on its own after the click.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final HoudiniMmsManyActivity activity;

    NoOpDialogClickListener(HoudiniMmsManyActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
