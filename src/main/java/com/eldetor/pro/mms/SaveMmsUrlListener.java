/*
 * Handles the Yes button of the confirmation dialog: it stores the MMS string built by
 * MmsUrlClickListener in the default shared preferences under "mmsurl" and closes
 * SelectProviderActivity.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SaveMmsUrlListener
  implements DialogInterface.OnClickListener
{
  final MmsUrlClickListener clickListener;
  private final String url;

  SaveMmsUrlListener(MmsUrlClickListener clickListener, String url)
  {
    this.clickListener = clickListener;
    this.url = url;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SelectProviderActivity.instance).edit();
    editor.putString("mmsurl", this.url);
    // commit writes synchronously, so the value is saved before the activity finishes.
    editor.commit();
    SelectProviderActivity.instance.finish();
  }
}
