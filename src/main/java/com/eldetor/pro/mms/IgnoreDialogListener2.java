/*
 * No-op dialog button listener: clicking it changes nothing, and the AlertDialog closes through
 * its default button handling.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class IgnoreDialogListener2 implements DialogInterface.OnClickListener {
    final HoudiniMmsActivity activity;
    IgnoreDialogListener2(final HoudiniMmsActivity activity) { this.activity = activity; }
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
