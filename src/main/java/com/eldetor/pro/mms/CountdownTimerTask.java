/*
 * Updates a recording timer label once per run, showing 15 minus secondsLeft followed by the
 * swipe-to-cancel text, coloured by how large secondsLeft is.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;
import android.widget.TextView;

final class CountdownTimerTask implements Runnable {
    final RecordingCountdown owner;
    private final TextView timerView;
    private final long secondsLeft;

    CountdownTimerTask(RecordingCountdown outer, long seconds, TextView tv) {
        owner = outer;
        secondsLeft = seconds;
        timerView = tv;
    }

    @Override
    public void run() {
        // Once recording has stopped, the label is left as it is.
        if (!HoudiniMmsManyActivity.recording) {
            return;
        }

        String display;
        String color;

        // Worked values: secondsLeft 3 shows 12 in green, 7 shows 08 in green, 11 shows 04 in
        // yellow and 14 shows 01 in red. Only values up to 5 skip the leading zero, because the
        // result already has two digits.
        if (secondsLeft <= 5) {
            display = (15 - secondsLeft) + "\t " + HoudiniMmsManyActivity.context.getResources().getString(R.string.swipe_to_cancel);
            color = "#1eb620";
        } else if (secondsLeft <= 9) {
            display = "0" + (15 - secondsLeft) + "\t " + HoudiniMmsManyActivity.context.getResources().getString(R.string.swipe_to_cancel);
            color = "#1eb620";
        } else if (secondsLeft <= 12) {
            display = "0" + (15 - secondsLeft) + "\t " + HoudiniMmsManyActivity.context.getResources().getString(R.string.swipe_to_cancel);
            color = "#eeb111";
        } else {
            display = "0" + (15 - secondsLeft) + "\t " + HoudiniMmsManyActivity.context.getResources().getString(R.string.swipe_to_cancel);
            color = "#e31e1e";
        }

        timerView.setText(display);
        timerView.setTextColor(Color.parseColor(color));
    }
}
