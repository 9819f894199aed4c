/*
 * Shows the activity's message field, asks the input method service to show the soft keyboard for
 * the view's window, and then moves focus to the view.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardShowTask implements Runnable {
    final HoudiniMmsActivity activity;
    private final View view;

    KeyboardShowTask(HoudiniMmsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        HoudiniMmsActivity.showMessageFieldOf(activity);

        ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInputFromWindow(this.view.getApplicationWindowToken(), 2, 0);
        this.view.requestFocus();
    }
}
