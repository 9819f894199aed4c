/*
 * A runnable the text watcher starts on a new thread to call sendTypingStatus(1) on the watcher's
 * activity.
 */
package com.eldetor.pro.mms;

final class SetSendingOnRunnable implements Runnable {
   final MessageTextWatcher watcher;
   SetSendingOnRunnable(MessageTextWatcher watcher) {
      this.watcher = watcher;
   }

   public final void run() {
      this.watcher.activity.sendTypingStatus(1);
   }
}
