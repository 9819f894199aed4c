package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener with nothing in onClick. The held activity is untouched.
 */
final class ReturnDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   ReturnDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
