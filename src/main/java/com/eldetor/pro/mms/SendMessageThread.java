/*
 * Sends one stored message off the UI thread: it sets status 1, attempts the send, then picks a
 * follow-up. A nonzero NativeService.sendMethod sends via lookupContactNumberFor, and a failure
 * code then leads to a toast, status 2, a dialog or a sendDeviceMessage retry. sendMethod 0 goes
 * to sendDeviceMessage unless a call is active or isRoamingNumber flags the recipient. Dialogs and
 * toasts run on the UI thread of HoudiniMmsActivity.context.
 */
package com.eldetor.pro.mms;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SendMessageThread extends Thread {
    final HoudiniMmsActivity activity;
    private final long messageId;
    private final String recipient;
    private final String text;
    private final int subId;
    private final String extra;

    SendMessageThread(final HoudiniMmsActivity activity, final long messageId, final String recipient, final String text, final int subId, final String extra) {
        this.activity = activity;
        this.messageId = messageId;
        this.recipient = recipient;
        this.text = text;
        this.subId = subId;
        this.extra = extra;
    }

    public final void run() {
        int errorCode;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HoudiniMmsActivity.context);
            // sendsms_question, default false, decides whether a failed send asks the user through
            // FailedSendDialogRunnable.
            final Boolean showDialogOnRedSignal = prefs.getBoolean("sendsms_question", false);
            Boolean sendSMS = false;
            // Any sendMethod other than 0 selects the lookupContactNumberFor path.
            sendSMS = Boolean.valueOf(NativeService.sendMethod != 0);
            final MessageStore messageStore = new MessageStore(HoudiniMmsActivity.context);
            MessageStore.setSoapFlag(this.messageId, sendSMS.booleanValue());
            messageStore.setStatusAndTransfer(this.messageId, 1);
            if (sendSMS) {
                if (NativeService.isNetworkAvailable(HoudiniMmsActivity.context)) {
                    errorCode = HoudiniMmsActivity.lookupContactNumberFor(activity, this.recipient, this.text, this.subId, this.messageId, this.extra);
                }
                else {
                    // With no network the send is skipped and 11 becomes the result, which falls
                    // into the failure branch below.
                    errorCode = 11;
                }
                // Code 4 only shows the toast and sets status 2 through NoLongerMemberRunnable; no
                // retry follows.
                if (errorCode == 4) {
                    HoudiniMmsActivity.context.runOnUiThread(new NoLongerMemberRunnable(this, this.messageId));
                }
                // 0, -2 and -6 are not treated as failures
                else if (errorCode != 0 && errorCode != -2 && errorCode != -6) {
                    // Failure cases are tried in order and the first match wins: sendMethod 2, an
                    // active call, the sendsms_question preference, a roaming non-group recipient,
                    // and last a direct sendDeviceMessage retry.
                    if (NativeService.sendMethod == 2) {
                        try {
                            final Boolean nicemode = prefs.getBoolean("nicemode", false);
                            if (!nicemode) {
                                HoudiniMmsActivity.context.runOnUiThread(new RetryDisabledToastRunnable(this));
                            }
                        }
                        catch (Exception ex) {}
                        messageStore.setStatusAndTransfer(this.messageId, 2);
                        AppUtils.refreshChatState(true);
                    }
                    else if (NativeService.callActive) {
                        messageStore.setStatusAndTransfer(this.messageId, 2);
                        AppUtils.refreshChatState(true);
                    }
                    else if (showDialogOnRedSignal) {
                        HoudiniMmsActivity.context.runOnUiThread(new FailedSendDialogRunnable(this, this.recipient, this.text, this.subId, this.messageId));
                    }
                    else if (AppUtils.isRoamingNumber(this.activity.recipientNumber) && !this.activity.isGroup) {
                        // The isRoamingNumber test uses the activity's recipientNumber, not this
                        // thread's recipient.
                        HoudiniMmsActivity.context.runOnUiThread(new OutOfCountryDialogRunnable(this, this.recipient, this.text, this.subId, this.messageId));
                    }
                    else if (HoudiniMmsActivity.sendDeviceMessage(activity, this.recipient, this.text, this.subId, this.messageId)) {

                    }
                }
            }
            else if (NativeService.callActive) {
                // sendMethod 0 skips lookupContactNumberFor. An active call only sets status 2;
                // otherwise the roaming check or a direct send follows.
                messageStore.setStatusAndTransfer(this.messageId, 2);
                AppUtils.refreshChatState(true);
            }
            else if (AppUtils.isRoamingNumber(this.activity.recipientNumber) && !this.activity.isGroup) {
                HoudiniMmsActivity.context.runOnUiThread(new OutOfCountrySmsDialogRunnable(this, this.recipient, this.text, this.subId, this.messageId));
            }
            else if (HoudiniMmsActivity.sendDeviceMessage(activity, this.recipient, this.text, this.subId, this.messageId)) {

            }
        }
        catch (Exception e) {
            // Any exception in the steps above sets status 2 on the message. The chat is refreshed
            // only when the static context is set.
            final MessageStore messageStore2 = new MessageStore(HoudiniMmsActivity.context);
            messageStore2.setStatusAndTransfer(this.messageId, 2);
            activity.findViewById(R.id.textViewMessageInfo);
            if (HoudiniMmsActivity.context != null) {
                AppUtils.refreshChatState(true);
            }
        }
    }
}
