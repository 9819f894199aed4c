package com.eldetor.pro.mms;

import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

/**
 * Worker loop that ticks once a second while activity.audioRecorder is non-null and posts each
 * tick to the UI thread.
 */
final class CountdownTicker implements Runnable {
    final HoudiniMmsActivity activity;
    private final Button button;
    private final TextView textView;
    Handler handler;

    CountdownTicker(HoudiniMmsActivity activity, Button button, TextView textView) {
        this.activity = activity;
        this.button = button;
        this.textView = textView;
        handler = new Handler();
    }

    @Override
    public final void run() {
        final long startNanos = System.nanoTime();

        try {
            do {
                // Nanoseconds truncate to whole seconds, e.g. 2,700,000,000 gives 2.
                final long elapsedSeconds = (long) ((System.nanoTime() - startNanos) * 0.000000001D);

                activity.runOnUiThread(new CountdownDisplayUpdater(this, button, elapsedSeconds, textView));

                // Past 15 seconds every tick posts another send, until audioRecorder becomes null.
                if (elapsedSeconds > 15L && activity.audioRecorder != null) {
                    activity.runOnUiThread(new DelayedRefresher(this));
                }

                if (activity.audioRecorder == null) {
                    return;
                }

                Thread.sleep(1000L);
            } while (activity.audioRecorder != null);
        } catch (InterruptedException e) {
            // An interrupt ends the loop.
            e.printStackTrace();
        }
    }
}
