package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener that calls the held activity's shareThread with false.
 * ConfirmTrueListener passes true.
 */
final class ConfirmFalseListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   ConfirmFalseListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.shareThread(false);
   }
}
