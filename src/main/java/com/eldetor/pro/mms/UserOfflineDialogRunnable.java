package com.eldetor.pro.mms;

import android.app.AlertDialog;
import com.crittercism.app.Crittercism;

final class UserOfflineDialogRunnable implements Runnable {
    final HoudiniMmsActivity activity;
    private final String number;
    UserOfflineDialogRunnable(final HoudiniMmsActivity activity, final String number) {
        this.activity = activity;
        this.number = number;
    }
    /**
     * Three choices. The two send buttons differ only in whether recipientNumber is passed to
     * sendMessageTo. Build and show errors are logged, not rethrown.
     */
    public void run() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HoudiniMmsActivity.context);
            builder.setTitle(R.string.user_offline);
            builder.setMessage(R.string.wasnt_online_more_than_2_hours);
            // The SMS and inChat labels are literal strings, not string resources.
            builder.setPositiveButton("via SMS", new UserOfflineViaSmsListener(this, this.number));
            builder.setNeutralButton("inChat", new UserOfflineInChatListener(this, this.number));
            builder.setNegativeButton(R.string.cancel, new UserOfflineDismissListener(this));
            builder.create().show();
        }
        catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }
    }
}
