/*
 * Dialog button handler whose click does nothing. It keeps a reference to the call log screen but
 * never uses it.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class CallLogCancelListener implements android.content.DialogInterface.OnClickListener {

    final CallLogActivity callLogActivity;

    CallLogCancelListener(CallLogActivity activity) {
        callLogActivity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
