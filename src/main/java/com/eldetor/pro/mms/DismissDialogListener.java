package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener whose click does nothing. The activity it keeps is never used.
 */
final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   DismissDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
