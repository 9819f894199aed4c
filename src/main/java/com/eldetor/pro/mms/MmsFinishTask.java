package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;

/**
 * Posted to the sender's handler so enableCompose runs on the handler's thread.
 */
final class MmsFinishTask implements Runnable {
    final MmsSender owner;

    MmsFinishTask(MmsSender sender) {
        owner = sender;
    }

    public final void run() {
        // Exceptions from enableCompose are logged so they do not reach the handler's looper.
        if (owner.activity != null) {
            try {
                owner.activity.enableCompose();
            } catch (Exception e) {
                Crittercism.logHandledException(e);
            }
        }
    }
}
