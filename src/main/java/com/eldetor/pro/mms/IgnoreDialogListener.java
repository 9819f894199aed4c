package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener with an empty onClick. Pressing it leaves the activity unchanged.
 */
final class IgnoreDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   IgnoreDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
