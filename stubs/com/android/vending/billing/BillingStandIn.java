package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play Store's billing service (intent action
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"), the
 * binder the app is handed when it binds to billing. It answers unpaid: sku details name only
 * what the request names (title and price are the sku itself), and a buy ends with the user
 * cancelling (RESPONSE_CODE 1). Only a sku listed in {@link #purchased} is bought; that list is
 * for tests alone to fill, no app code adds to it.
 */
public class BillingStandIn extends IInAppBillingService.Stub {

	private static final int API_VERSION = 3;
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	/** Skus whose buy flow ends in a purchase instead of a cancel. Filled by tests only. */
	public static final List<String> purchased = new CopyOnWriteArrayList<String>();

	private final Context context;

	public BillingStandIn(Context context) {
		this.context = context.getApplicationContext();
	}

	/** getSkuDetails. */
	@Override
	public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (apiVersion != API_VERSION) {
			reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		} else if (skus == null) {
			reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		} else {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skus) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", sku).put("title", sku).toString());
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			reply.putInt("RESPONSE_CODE", RESULT_OK);
			reply.putStringArrayList("DETAILS_LIST", details);
		}
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		if (apiVersion != API_VERSION) {
			reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return reply;
		}
		Intent buy = new Intent(context, BuyActivity.class)
				.putExtra("packageName", packageName)
				.putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}

	/**
	 * The buy screen behind BUY_INTENT: it finishes at once with the result of the buy, a cancel
	 * (RESPONSE_CODE 1) unless the sku is listed in {@link #purchased}.
	 */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent request = getIntent();
			String sku = request.getStringExtra("sku");
			if (purchased.contains(sku)) {
				try {
					JSONObject purchase = new JSONObject()
							.put("packageName", request.getStringExtra("packageName"))
							.put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0)
							.put("developerPayload", request.getStringExtra("developerPayload"))
							.put("purchaseToken", UUID.randomUUID().toString());
					setResult(Activity.RESULT_OK, new Intent()
							.putExtra("RESPONSE_CODE", RESULT_OK)
							.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
							.putExtra("INAPP_DATA_SIGNATURE", ""));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			} else {
				setResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
			}
			finish();
		}
	}
}
