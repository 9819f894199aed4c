/*
 * Each timer tick starts a new thread running PresenceUpdateRunnable, keeping its lookups off the
 * timer thread; uiActivity receives the runOnUiThread call.
 */
package com.eldetor.pro.mms;

import java.util.TimerTask;

final class PresenceTimerTask extends TimerTask {
    final HoudiniMmsActivity activity;
    private final HoudiniMmsActivity uiActivity;
    PresenceTimerTask(HoudiniMmsActivity activity, HoudiniMmsActivity uiActivity) {
        this.activity = activity;
        this.uiActivity = uiActivity;
    }

    public final void run() {
        new Thread(new PresenceUpdateRunnable(this, this.uiActivity)).start();
    }
}
