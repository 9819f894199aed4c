/*
 * A runnable the text watcher starts on a new thread when the field becomes empty. It calls
 * sendTypingStatus(0) on the watcher's activity.
 */
package com.eldetor.pro.mms;

final class SetSendingOffRunnable implements Runnable {
   final MessageTextWatcher watcher;
   SetSendingOffRunnable(MessageTextWatcher watcher) {
      this.watcher = watcher;
   }

   public final void run() {
      this.watcher.activity.sendTypingStatus(0);
   }
}
