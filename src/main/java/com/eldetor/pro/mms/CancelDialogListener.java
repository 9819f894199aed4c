/*
 * Handles the No button of the confirmation dialog that MmsUrlClickListener builds; its empty
 * onClick saves nothing, so the MMS string is dropped.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final MmsUrlClickListener clickListener;

  CancelDialogListener(MmsUrlClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
