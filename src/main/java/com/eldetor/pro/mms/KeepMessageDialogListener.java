package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener that does nothing when clicked. Its activity field is never read.
 */
final class KeepMessageDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   KeepMessageDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
