/*
 * Offers lifetime, monthly and yearly plans, shows the string stored under each product key in
 * front of its label, and runs an in-app billing purchase through the service returned by
 * NativeService. A tap on the purchase button reads the checked radio button, looks up the product
 * id and calls launchPurchase. launchPurchase asks the service for a buy intent and starts it with
 * request code 1001 for subscriptions or 1002 for one-time products. onActivityResult uses that
 * code to choose how the returned token is registered. It stores the purchase in MessageStore
 * before and after registration, and on success opens SplashCActivity and finishes. activeInstance
 * serves as the context for toasts and is cleared in onDestroy.
 */
package com.eldetor.pro.mms;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;
import com.crittercism.app.Crittercism;

public class PurchaseActivity extends MyActivity implements View.OnClickListener {
	
	public static PurchaseActivity activeInstance=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		PurchaseActivity.activeInstance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		
		((Button)findViewById(R.id.buttonPurchase)).setOnClickListener(this);
			
		// The default result carries an empty "result" extra. Only a successful purchase replaces
		// it, with the billing data.
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("result","");
		setResult(RESULT_OK,returnIntent);
		
		// finish() does not end onCreate, so the price lookup and the dialog below still run after
		// this toast.
		if(!AppUtils.isNetworkConnected(PurchaseActivity.this)){
			Toast.makeText(PurchaseActivity.this, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show();
			finish();
		}
		
		final PurchaseActivity m_context = this;
		TextView learn = (TextView)findViewById(R.id.textViewLearnMore);
        learn.setOnClickListener(new LearnMoreClickListener(m_context));
		
        ContentValues pricesValues = AppUtils.fetchSubscriptionPrices(this);
        
        // A null map is reported as a missing Google account. Otherwise each stored string is put
        // before the label's layout text, so "2.99" before " / month" gives "2.99 / month".
        if(pricesValues == null){
        	Toast.makeText(PurchaseActivity.this, R.string.no_google_account, Toast.LENGTH_LONG).show();
    		finish();
        } else {
        	TextView yearly = (TextView)findViewById(R.id.textViewYearly);
    		TextView monthly = (TextView)findViewById(R.id.textViewMonthly);
    		TextView lifetime = (TextView)findViewById(R.id.textViewLifetime);
    		
    		String s = pricesValues.getAsString("yearlysubscriptionid") + yearly.getText().toString();
    		
    		yearly.setText(s);
    		monthly.setText(pricesValues.getAsString("monthlysubscriptionid") + monthly.getText().toString());
    		lifetime.setText(pricesValues.getAsString("lifetimeproductid") + lifetime.getText().toString());
        }
        
        // This dialog is requested even when finish() was called above.
        AppUtils.showUnlimitedWifiDialog(PurchaseActivity.this, true);
	}
	
	@Override
	protected void onDestroy() {
		PurchaseActivity.activeInstance = null;
		super.onDestroy();
	}
	
	/**
	 * Asks the billing service for a buy intent for product_id and starts it. Nothing happens when
	 * no service is available, and every failure path shows a toast and returns.
	 */
	private void launchPurchase(String product_id, Boolean subscribe){
		
		//start the purchase UI flow
        Bundle buyIntentBundle;
        
        IInAppBillingService mService = NativeService.getAppState();
        
        Integer apiVer = 3;
        if ( mService != null ){
	        try {
	        	String packageName = getPackageName();
	        	// Subscriptions use item type "subs" and other products "inapp"; the developer
	        	// payload is an empty string in both cases.
	        	if(subscribe == true){
	        		AppUtils.releaseMediaResources();
	        		buyIntentBundle = mService.getBuyIntent(apiVer, packageName, product_id, "subs", "");
	        	} else {
	        		AppUtils.releaseMediaResources();
		            buyIntentBundle = mService.getBuyIntent(apiVer, packageName, product_id, "inapp", "");
	        	}
	        } catch (Exception ex) {
	        	Crittercism.logHandledException(ex);
	        	AppUtils.releaseMediaResources();
	        	Toast.makeText(activeInstance, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	        	return;
			}
	        
	        if(buyIntentBundle == null){
	        	Toast.makeText(activeInstance, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	        	AppUtils.releaseMediaResources();
	        	return;
	        }

	        // Bundle.getInt returns 0 for a missing key, so a bundle without RESPONSE_CODE takes
	        // the launch branch.
	        int response = buyIntentBundle.getInt("RESPONSE_CODE");
	        AppUtils.releaseMediaResources();
	        
	        if (response == 0){
	        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        	try {
	        		// The request code is the only record of the purchase kind: onActivityResult
	        		// treats 1001 as a subscription and 1002 as a product.
	        		if(subscribe == true){
	        			startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	        		} else {
	        			startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	        		}
	        	} catch (IntentSender.SendIntentException e) {
	        		Crittercism.logHandledException(e);
	        		AppUtils.releaseMediaResources();
	        		Toast.makeText(activeInstance, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	        		e.printStackTrace();
	        		return;
	        	}
	        	
	            final Intent returnIntent = new Intent();
	            returnIntent.putExtra("result",product_id);
	        } else {
	        	AppUtils.releaseMediaResources();
	        	// Code 7 gets the purchase_in_use message. Any other nonzero code is added to the
	        	// billing_unavailable text, for example "<text> 3".
	        	if(response == 7){
	        		Toast.makeText(activeInstance, R.string.purchase_in_use, Toast.LENGTH_LONG).show();
	        	} else {
	        		Toast.makeText(activeInstance, activeInstance.getResources().getString(R.string.billing_unavailable) + " " + response, Toast.LENGTH_LONG).show();
	        	}
	        }
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// This reset runs for every result, whatever the request code.
			NativeService.lastSyncTime = 0;
			if(requestCode == 1001 || requestCode == 1002){
				StringBuilder sb1 = new StringBuilder();
				// A null data intent throws here and reaches the outer catch, which only logs it.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		        sb1.append(responseCode).append(" ").append(purchaseData);
		        AppUtils.releaseMediaResources();
		        // Both RESULT_OK and purchase data are required; a cancelled flow ends here
		        // without a message.
		        if(resultCode==RESULT_OK && purchaseData!=null){
		        	try {
		        		AppUtils.releaseMediaResources();
		        		// A missing productId or purchaseToken key throws JSONException, and the
		        		// inner catch shows an error toast.
		        		JSONObject o = new JSONObject(purchaseData);
		        		String productId = o.getString("productId");
		        		String purchaseToken = o.getString("purchaseToken");
		        		
		        		AppUtils.releaseMediaResources();
						MessageStore msgStore = new MessageStore(activeInstance);
						// The purchase is saved with false before registration and saved again
						// with true only after registration succeeds. The last argument is true
						// only for request code 1001.
						msgStore.saveGooglePlayPurchase(productId,purchaseToken,false,requestCode == 1001);
						
						boolean received_card = false;
		        		
		        		if(requestCode == 1001)
		        			received_card = ContactResolver.registerSubscription(false,activeInstance, productId,purchaseToken);
		        		else
		        			received_card = ContactResolver.registerProduct(false,activeInstance, productId,purchaseToken);
		        		
		        		if(!received_card)
		        		{
		        			Toast.makeText(activeInstance, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		        		} else {
		        			msgStore.saveGooglePlayPurchase(productId,purchaseToken,true,requestCode == 1001);
			        		// On success the splash screen starts, the billing data becomes this
			        		// activity's result, and the activity finishes.
			        		Intent home = new Intent(this,SplashCActivity.class);
							startActivity(home);
							setResult(RESULT_OK,data);
							activeInstance.finish();
		        		}

					} catch (Exception e) {
						if(e.getMessage() == null )
							AppUtils.releaseMediaResources();
						else {
							e.getMessage();
							AppUtils.releaseMediaResources();
						}
						Toast.makeText(activeInstance, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		        		e.printStackTrace();
						Crittercism.logHandledException(e);
					}
				}
			}
		} catch(Exception e) {
			Crittercism.logHandledException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonPurchase:
			// Connectivity is checked again on each tap, because the check in onCreate may be
			// stale.
			if(!AppUtils.isNetworkConnected(PurchaseActivity.this)){
				Toast.makeText(PurchaseActivity.this, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show();
				break;
			}
			// Product ids come from ContactResolver, not from the map used for the labels.
			// Lifetime launches a one-time purchase and monthly or yearly a subscription. With no
			// radio button checked, nothing is launched.
			ContentValues productIds = ContactResolver.getSubscriptionProductIds();
			
			if(productIds == null){
				Toast.makeText(PurchaseActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
				break;
			} else {
				RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
				
				int checkedRadioButtonId = group.getCheckedRadioButtonId();
				
				if(checkedRadioButtonId == R.id.radioButtonLifetime){
					launchPurchase(productIds.getAsString("lifetimeproductid"), false);
				} else if(checkedRadioButtonId == R.id.radioButtonMonthly){
					launchPurchase(productIds.getAsString("monthlysubscriptionid"), true);
				} else if(checkedRadioButtonId == R.id.radioButtonYearly) {
					launchPurchase(productIds.getAsString("yearlysubscriptionid"), true);
				}
			}
			
			break;

		default:
			break;
		}
	}
	
}
