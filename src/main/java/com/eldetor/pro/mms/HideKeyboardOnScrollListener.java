/*
 * Scroll listener for the group screen's list that closes the soft keyboard on every scroll state
 * change, including when scrolling starts and stops. The per-frame onScroll calls are ignored.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

final class HideKeyboardOnScrollListener implements android.widget.AbsListView.OnScrollListener {

    private final ListView listView;
    final CreateGroupActivity activity;

    HideKeyboardOnScrollListener(CreateGroupActivity createGroupActivity, ListView listview) {
        activity = createGroupActivity;
        listView = listview;
    }

    public final void onScrollStateChanged(AbsListView abslistview, int scrollState) {
        listView.getFirstVisiblePosition();
        InputMethodManager inputmethodmanager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the list's window token, so it hides a keyboard shown for that window whichever
        // field has focus. Flag 0 asks for no special hide behaviour.
        inputmethodmanager.hideSoftInputFromWindow(listView.getWindowToken(), 0);
    }

    public final void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
