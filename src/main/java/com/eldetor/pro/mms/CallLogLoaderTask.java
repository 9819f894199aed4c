/*
 * Runnable that refills the call log screen's list view. It looks up the list and a layout
 * inflater, then has MessageStore fill the list either as a group listing filtered by the query or
 * as a call log listing filtered by mode and the activity's listFilter.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

final class CallLogLoaderTask implements Runnable {

    /**
     * Views and the MessageStore come from this activity, while the inflater service, listMode and
     * listFilter are read from callLogActivity.
     */
    private final CallLogActivity activityContext;
    private final String query;
    private final int filterMode;
    final CallLogActivity callLogActivity;

    CallLogLoaderTask(CallLogActivity activity, CallLogActivity targetActivity, String s, int i) {
        callLogActivity = activity;
        activityContext = targetActivity;
        query = s;
        filterMode = i;
    }

    public final void run() {
        // Any exception is swallowed, so a failed load never propagates to the thread that runs
        // this task.
        try {
            ListView listView = activityContext.findViewById(R.id.listView);
            LayoutInflater layoutinflater = (LayoutInflater) callLogActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MessageStore messageStore = new MessageStore(activityContext);
            // listMode 55 selects the group listing; every other value selects the call log
            // listing.
            if (callLogActivity.listMode == 55) {
                messageStore.refreshGroupView(activityContext, listView, layoutinflater, "", query);
            } else {
                messageStore.refreshCallLogView(activityContext, listView, layoutinflater, filterMode, false, callLogActivity.listFilter, "");
            }
        } catch (Exception ex) {
        }
    }
}
