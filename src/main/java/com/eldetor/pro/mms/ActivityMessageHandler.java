/*
 * Handler that maps queued message codes onto stopping the recording of one activity, fixed at
 * construction. Each message runs on the thread whose Looper this Handler was bound to when it was
 * created.
 */
package com.eldetor.pro.mms;

import android.os.Handler;
import android.os.Message;

/**
 * Every message from 2 to 8 calls stopRecordingFor with false. Any other what value is ignored.
 */
final class ActivityMessageHandler extends Handler {
	/**
	 * Held for the handler's whole life, so every stop call acts on the activity given at
	 * construction.
	 */
	final HoudiniMmsActivity activity;

	ActivityMessageHandler(HoudiniMmsActivity activity) {
		this.activity = activity;
	}
	@Override
    public final void handleMessage(Message message) {
        // Only the what code picks the action; arg1, arg2 and obj are never read.
        switch (message.what) {
            case 8:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 7:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 6:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 5:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 4:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 3:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            case 2:
                HoudiniMmsActivity.stopRecordingFor(activity, false);
                break;
            default:
                break;
        }
    }
}
