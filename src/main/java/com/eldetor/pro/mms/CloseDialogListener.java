/*
 * A dialog button listener that takes no action on click. It holds the activity but never reads
 * it.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class CloseDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   CloseDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
