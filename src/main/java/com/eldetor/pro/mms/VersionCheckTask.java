package com.eldetor.pro.mms;

final class VersionCheckTask implements Runnable {
    final InboxActivity activity;

    VersionCheckTask(InboxActivity outer) {
        activity = outer;
    }

    @Override
    public void run() {
        // Skipped while updateDialogShown is set or once the context is cleared.
        if ((!InboxActivity.updateDialogShown) && (InboxActivity.context != null)) {
            AppUtils.checkForUpdate(InboxActivity.context, (Boolean.valueOf(true)));
        }
    }
}
