/*
 * Enables and shows the AudioPlayer's media controller; when controller is null it does nothing.
 */
package com.eldetor.pro.mms;

final class ShowDialogRunnable implements Runnable {
  final AudioPlayer player;

  ShowDialogRunnable(AudioPlayer audioPlayer) {
    this.player = audioPlayer;
  }

  public final void run() {
    if (this.player.controller != null) {
      this.player.controller.setEnabled(true);
      this.player.controller.show();
    }
  }
}
