package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play billing (version 3) AIDL interface, written as plain Java: the members the
 * app calls (getSkuDetails is inherited from com.a.b.a.a_2 under its obfuscated name a) and the
 * Stub that turns a bound binder into the interface. Only a binder in this process (such as
 * BillingStandIn) is turned into the interface; for another binder asInterface answers null,
 * which the app treats as billing not connected.
 */
public interface IInAppBillingService extends com.a.b.a.a_2 {

	/**
	 * Answers RESPONSE_CODE and, when that is 0, BUY_INTENT: a PendingIntent whose activity result
	 * carries RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Base of the billing binder, as AIDL generates it. */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The billing interface of a binder in this process, or null. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
