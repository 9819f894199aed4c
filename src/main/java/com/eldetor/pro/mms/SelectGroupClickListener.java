/*
 * Dialog handler that hands the message text, plus the activity's static attachment path and type,
 * to SelectGroupActivity, then closes HoudiniMmsManyActivity.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.Intent;

final class SelectGroupClickListener implements DialogInterface.OnClickListener {
    final HoudiniMmsManyActivity activity;
    private final String message;

    SelectGroupClickListener(HoudiniMmsManyActivity outer, String msg) {
        activity = outer;
        message = msg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(HoudiniMmsManyActivity.context, SelectGroupActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("attach_path", HoudiniMmsManyActivity.attachmentPath);
        intent.putExtra("attach_type", HoudiniMmsManyActivity.attachmentType);
        activity.startActivity(intent);
        // Finishing after starting the next screen means going back does not return to this
        // composer.
        activity.finish();
    }
}
