/*
 * Shows the typing text in textViewTyping and schedules its removal; exceptions are swallowed.
 */
package com.eldetor.pro.mms;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

final class ShowTypingRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    ShowTypingRunnable(final HoudiniMmsActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            final TextView textViewTyping = this.activity.findViewById(R.id.textViewTyping);
            textViewTyping.setVisibility(View.VISIBLE);
            textViewTyping.setText(HoudiniMmsActivity.context.getResources().getString(R.string.typing));
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the UI thread.
            new Handler().postDelayed(new HideTypingRunnable(this), 9000L);
        }
        catch (Exception ex) {}
    }
}
