/*
 * Shows a short toast through the given button's application context, but only while that button's
 * attached flag is false.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.Toast;

final class ActiveCallButtonClickListener implements View.OnClickListener {
  final ActiveCallButton button;

  ActiveCallButtonClickListener(final ActiveCallButton a) {
    button = a;
  }

  @Override
  public void onClick(final View view) {
    if (!button.attached) {
      Toast.makeText(button.getApplicationContext(), "Clicked Second Image", Toast.LENGTH_SHORT)
          .show();
    }
  }
}
