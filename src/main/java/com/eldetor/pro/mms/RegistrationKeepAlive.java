/*
 * Loops about once a minute until the service is destroyed, checking GCM registration while the
 * network is connected. An empty registration id triggers a new registration request. Each time
 * the id differs from the last one provisioned, the account is provisioned again. Because
 * lastRegId is local, the first non-empty id after the thread starts always triggers provisioning.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

final class RegistrationKeepAlive implements Runnable {
	final NativeService service;
	private final Context context;

	RegistrationKeepAlive(NativeService service, Context context) {
		this.service = service;
		this.context = context;
	}

	public final void run() {
		// registration id the account was last provisioned with
		String lastRegId = "";

		while (!this.service.destroyed) {
			try {
				// An interrupt during the sleep ends the thread at once.
				Thread.sleep(1 * 60000L);
			} catch (InterruptedException e) {
				return;
			}

			NativeService.getUserCount();
			if (AppUtils.isNetworkConnected(NativeService.context)) {
				// Rechecked after the sleep so no work starts on a service destroyed in the
				// meantime.
				if (this.service.destroyed) {
					return;
				}

				Log.v("HoudiniMMS", "Doing are we still registered");

				try {
					NativeService.gcmRegId = GCMRegistrar.getRegistrationId(NativeService.context);
					if (NativeService.gcmRegId.equals("")) {
						Log.v("HoudiniMMS", "No, so register.");
						GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
					}
				} catch (Exception e) {
				}

				try {
					// The id is stored before provisioning. If provisioning fails, the same id is
					// not retried, and the loop waits for a different one.
					if (NativeService.gcmRegId != null && NativeService.gcmRegId.trim().length() > 0 && lastRegId.compareTo(NativeService.gcmRegId) != 0) {
						Log.v("HoudiniMMS", "Doing keep alive");
						lastRegId = NativeService.gcmRegId;
						NativeService.provisionAccount(false, this.context);
					}
				} catch (Exception e) {
					// A failure here releases media resources instead of ending the loop.
					e.getMessage();
					AppUtils.releaseMediaResources();
				}
			}
		}

	}
}
