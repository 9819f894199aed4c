/*
 * While pickerState is 1, this dialog intercepts the back key: it resets the state to 0 and
 * dismisses itself through the activity's countryDialog field.
 */
package com.eldetor.pro.mms;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

final class CountryPickerDialog extends Dialog {
  final CountryPickerClickListener owner;

  CountryPickerDialog(CountryPickerClickListener countryPickerClickListener, Context context) {
    super(context);
    this.owner = countryPickerClickListener;
  }

  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key code 4 is KEYCODE_BACK. Any other key, or a back press under another pickerState, falls
    // through to the default Dialog handling.
    if (keyCode != 4 || this.owner.activity.pickerState != 1) {
      return super.onKeyDown(keyCode, event);
    }
    this.owner.activity.pickerState = 0;
    this.owner.activity.countryDialog.dismiss();
    // Returning true marks the back press as consumed.
    return true;
  }
}
