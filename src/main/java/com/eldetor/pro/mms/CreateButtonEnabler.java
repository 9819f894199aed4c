/*
 * Re-enables the group screen's create button and switches its background to the
 * btn_check_buttonless_on41 drawable. The result of the message field lookup is discarded.
 */
package com.eldetor.pro.mms;

import android.widget.ImageButton;

final class CreateButtonEnabler implements Runnable {

    final CreateGroupActivity activity;

    CreateButtonEnabler(CreateGroupActivity createGroupActivity) {
        activity = createGroupActivity;
    }

    public final void run() {
        activity.findViewById(R.id.editTextMessage);
        ImageButton imagebutton = activity.findViewById(R.id.btnCreate);
        imagebutton.setEnabled(true);
        imagebutton.setBackgroundResource(R.drawable.btn_check_buttonless_on41);
    }
}
