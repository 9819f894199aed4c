package com.a.b.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the obfuscated name of the Play billing (version 3) interface
 * com.android.vending.billing.IInAppBillingService: it holds getSkuDetails under its obfuscated
 * name a; IInAppBillingService extends this interface, so one billing object serves both names.
 */
public interface a_2 extends IInterface {

	/**
	 * getSkuDetails(apiVersion, packageName, type "inapp"/"subs", bundle with ITEM_ID_LIST):
	 * answers RESPONSE_CODE and DETAILS_LIST (one JSON string per sku: productId, type, price,
	 * title).
	 */
	Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
