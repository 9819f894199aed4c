/*
 * Positive button of the update prompt: it opens the update address in a viewer app, then stops
 * services and closes the current InboxActivity instance.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.crittercism.app.Crittercism;

final class UpdateDialogPositiveListener implements DialogInterface.OnClickListener {
    final UpdateDialogTask owner;

    UpdateDialogPositiveListener(UpdateDialogTask outer) {
        owner = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            // A null or blank updateUrl falls back to the built-in store page.
            if ((InboxActivity.updateUrl == null) || (InboxActivity.updateUrl.trim().length() == 0)) {
                InboxActivity.updateUrl = "https://play.google.com/store/apps/details?id=com.eldetor.mms";
            }
            // If no app can open the address, startActivity throws, so the services keep running,
            // the activity stays open and the exception is only logged.
            Intent downloadIntent = new Intent("android.intent.action.VIEW", Uri.parse(InboxActivity.updateUrl));
            owner.activity.startActivity(downloadIntent);
            InboxActivity.instance.stopServices();
            InboxActivity.instance.finish();
            // Reset last, so a new prompt is allowed once the app has been closed.
            InboxActivity.updateDialogShown = false;

        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }
}
