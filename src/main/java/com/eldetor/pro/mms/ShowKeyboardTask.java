package com.eldetor.pro.mms;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
    final HoudiniMmsManyActivity activity;
    private final View view;

    ShowKeyboardTask(HoudiniMmsManyActivity outer, View anchor) {
        activity = outer;
        view = anchor;
    }

    @Override
    public void run() {
        // showMessageInput runs before the keyboard is forced open. Focus goes to the same view whose
        // window token was used.
        HoudiniMmsManyActivity.showMessageInput(activity);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInputFromWindow(view.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
        view.requestFocus();
    }
}
