/*
 * Runnable posted to the UI thread once per ticker tick. It renders the recording countdown on the
 * button when the button is visible, otherwise on the text view, and colors it by the time left.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the seconds left out of 15, followed by a tab, a space and the cancel hint. Nothing is
 * drawn unless isRecording is set.
 */
final class CountdownDisplayUpdater implements Runnable {
    final CountdownTicker parent;
    private final Button button;
    /**
     * Whole seconds since recording began, computed by the ticker. The value shown is 15 minus
     * this.
     */
    private final long elapsedSeconds;
    private final TextView textView;

    CountdownDisplayUpdater(CountdownTicker parent, Button button, long elapsedSeconds, TextView textView) {
        this.parent = parent;
        this.button = button;
        this.elapsedSeconds = elapsedSeconds;
        this.textView = textView;
    }

    @Override
    public final void run() {
        // Checked when the runnable runs rather than when it was posted, so a tick queued just
        // before recording stopped draws nothing.
        if (HoudiniMmsActivity.isRecording) {
            if (button.getVisibility() == View.VISIBLE) {
                // Up to 5 seconds elapsed, the remaining 10 to 15 is shown unpadded. From 6 to 9
                // elapsed, the remaining value gets a leading zero; for example, 7 elapsed shows
                // "08" in green.
                if (elapsedSeconds <= 5L) {
                    button.setText((15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    button.setTextColor(Color.parseColor("#1eb620"));
                } else if (elapsedSeconds <= 9L) {
                    button.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    button.setTextColor(Color.parseColor("#1eb620"));
                } else if (elapsedSeconds <= 12L) {
                    button.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    button.setTextColor(Color.parseColor("#eeb111"));
                } else {
                    button.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    button.setTextColor(Color.parseColor("#e31e1e"));
                }
            } else {
                // Same thresholds, padding and colors, applied to the text view when the button is
                // hidden.
                if (elapsedSeconds <= 5L) {
                    textView.setText((15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    textView.setTextColor(Color.parseColor("#1eb620"));
                } else if (elapsedSeconds <= 9L) {
                    textView.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    textView.setTextColor(Color.parseColor("#1eb620"));
                } else if (elapsedSeconds <= 12L) {
                    textView.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    textView.setTextColor(Color.parseColor("#eeb111"));
                } else {
                    textView.setText("0" + (15L - elapsedSeconds) + "\t " + HoudiniMmsActivity.instance.getResources().getString(R.string.swipe_to_cancel));
                    textView.setTextColor(Color.parseColor("#e31e1e"));
                }
            }
        }
    }
}
