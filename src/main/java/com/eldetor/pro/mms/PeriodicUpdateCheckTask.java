/*
 * Starts the given task on a new thread named checkversion and reposts itself on the handler an
 * hour later, for as long as InboxActivity.context is set.
 */
package com.eldetor.pro.mms;

import android.os.Handler;

final class PeriodicUpdateCheckTask implements Runnable {
    final InboxActivity activity;
    private final Runnable task;
    private final Handler handler;

    PeriodicUpdateCheckTask(InboxActivity outer, Runnable runnable, Handler h) {
        activity = outer;
        task = runnable;
        handler = h;
    }

    @Override
    public void run() {
        if (InboxActivity.context != null) {
            new Thread(task, "checkversion").start();
            // Checking context again after starting the thread means a context cleared meanwhile
            // ends the chain.
            if (InboxActivity.context != null) {
                handler.postDelayed(this, 3600000L); // 1 hour
            }
        }
    }
}
