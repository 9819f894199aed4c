package com.eldetor.pro.mms;

import android.content.DialogInterface;

/**
 * A dialog button listener that calls shareThread(true) on the held activity. It is the
 * counterpart of ConfirmFalseListener.
 */
final class ConfirmTrueListener implements android.content.DialogInterface.OnClickListener {
   final HoudiniMmsActivity activity;

   ConfirmTrueListener(HoudiniMmsActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.shareThread(true);
   }
}
