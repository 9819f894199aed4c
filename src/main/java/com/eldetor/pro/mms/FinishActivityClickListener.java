/*
 * Dialog button handler that closes HoudiniMmsManyActivity whichever button it is attached to,
 * since the which argument is ignored.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final HoudiniMmsManyActivity activity;

    FinishActivityClickListener(HoudiniMmsManyActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
