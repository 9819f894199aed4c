/*
 * A dialog button listener whose onClick is empty. Its activity field is set but never read.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class SkipDialogListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   SkipDialogListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }
}
