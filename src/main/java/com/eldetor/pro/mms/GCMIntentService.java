package com.eldetor.pro.mms;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Handles the GCM intents handed on by the GCM receiver: a new registration id is stored and sent
 * to the server with the account provisioning; a push means messages are waiting, so a message
 * check runs under the service's shared wake lock.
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
			PowerManager.WakeLock lock = NativeService.wakeLock;
			if (lock != null) {
				lock.acquire(60000L);
			}
			new Thread(new ContactResolver(getApplicationContext(), lock)).start();
		}
	}
}
