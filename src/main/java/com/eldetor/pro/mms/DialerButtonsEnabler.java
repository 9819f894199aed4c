/*
 * Enables or disables the answer, speakerphone, mute and hangup buttons with one flag. The context
 * must be the DialerActivity itself, because it is cast to look up the buttons. Changing views
 * needs the UI thread.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.widget.ImageButton;

final class DialerButtonsEnabler implements Runnable {
  final DialerActivity activity;
  private final Context context;
  private final Boolean enabled;

  DialerButtonsEnabler(final DialerActivity a, final Context c, final Boolean e) {
    activity = a;
    context = c;
    enabled = e;
  }

  @Override
  public void run() {
    final ImageButton buttonAnswer = (ImageButton) ((DialerActivity) context)
        .findViewById(R.id.buttonAnswer);
    final ImageButton buttonSpeakerphone = (ImageButton) ((DialerActivity) context)
        .findViewById(R.id.buttonSpeakerphone);
    final ImageButton buttonMute = (ImageButton) ((DialerActivity) context)
        .findViewById(R.id.buttonMute);
    final ImageButton buttonHangup = (ImageButton) ((DialerActivity) context)
        .findViewById(R.id.buttonHangup);

    // A null flag would throw NullPointerException when unboxed here.
    buttonAnswer.setEnabled(enabled);
    buttonSpeakerphone.setEnabled(enabled);
    buttonMute.setEnabled(enabled);
    buttonHangup.setEnabled(enabled);
  }
}
