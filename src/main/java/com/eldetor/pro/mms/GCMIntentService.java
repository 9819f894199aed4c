package com.eldetor.pro.mms;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Handles the GCM intents handed on by the GCM receiver: a new registration id is stored and sent
 * to the server with the account provisioning. A push whose extra "typing" names a user's number
 * says that user is typing to me: on the main thread, the open chat with that user shows it, and
 * so does the user's thread in the Inbox while the Inbox is showing. Any other push means
 * messages are waiting, so a message check runs under the service's shared wake lock.
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null && regId.length() > 0 && !regId.equals(NativeService.gcmRegId)) {
				NativeService.gcmRegId = regId;
				NativeService.provisionAccount(false, this);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			final String typing = intent.getStringExtra("typing");
			if (typing != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showTyping(typing);
					}
				});
				return;
			}
			PowerManager.WakeLock lock = NativeService.wakeLock;
			if (lock != null) {
				lock.acquire(60000L);
			}
			new Thread(new ContactResolver(getApplicationContext(), lock)).start();
		}
	}

	/** A one-to-one thread's id is the other user's number. */
	private static void showTyping(String number) {
		HoudiniMmsActivity chat = HoudiniMmsActivity.instance;
		if (AppUtils.isChatOpen && chat != null && number.equalsIgnoreCase(chat.getRecipientNumber())) {
			chat.showTyping();
		}
		if (InboxActivity.resumed && InboxActivity.instance != null) {
			InboxActivity.instance.loadThreads(number);
		}
	}
}
