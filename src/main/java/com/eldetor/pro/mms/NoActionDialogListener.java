package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog click listener that performs no action. It stores the activity without using it.
 */
final class NoActionDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   NoActionDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
