/*
 * Shows a two-row call menu for one recipient. The first row reflects the recipient's SIP status
 * and the second is a regular call, with a parallel list of per-row signal icons. onCreate reads
 * the recipient from the intent extras and sends the user to the dialer if that number is already
 * in a call; otherwise it builds the menu and, when the SIP status is unknown, starts a background
 * lookup. onResume attaches a signal-strength listener and a local "WiFiChange" receiver and may
 * start quality polling, and onPause detaches them and cancels both timers. Static helpers post
 * updates to the UI thread and rebuild the adapter from the shared lists.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CustomMenuActivity extends MyActivity {

	CustomMenuAdapter adapter;

	/**
	 * Set in onCreate and read by buildMenu and updateSignalIcon for resources and adapter
	 * context, so those methods always use the most recently created activity.
	 */
	public static CustomMenuActivity instance = null;

	FontSize fontSize = FontSize.PhoneSmall;
	// Menu fields
	String recipient = null;
	String sipStatus = null;
	String statusText = null;
	String quality = null;

	List icons;
	List<String> labels;
	List wifiIcons;

	// Wifi fields
	static String signalQuality = null;
	static String defaultQuality = "QUALITY_UNKNOWN";
	/**
	 * Static, so it is shared by every instance; onPause and runQualityCheck cancel it and reset
	 * it to null.
	 */
	static Timer signalTimer = null;
	private Timer retryTimer = null;
	static Integer pollIntervalMs = 4000;
	static Integer retryCount = 3;
	static int counter = 0;

	private String recipientLabel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		instance = this;

		setContentView(R.layout.custom_menu);
		Bundle extras = getIntent().getExtras();

		// Any exception here, including missing extras, is swallowed, which leaves recipient,
		// sipStatus and recipientLabel null and the title unchanged.
		try {

			// Get the recipient and sipStatus from the intent
			recipient = extras.getString("recipient");
			sipStatus = extras.getString("userSipStatus");
			recipientLabel = extras.getString("recipientNameNumber");
			// When the label equals the number (ignoring case), no name is known, so the number is
			// formatted for display instead.
			if (recipient.equalsIgnoreCase(recipientLabel)) {
				instance.setTitle(PhoneNumberUtils.formatNumber(recipient));
			}
			else {
				instance.setTitle(recipientLabel);
			}
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);

		// A recipient who is already on the current call skips the menu entirely: the dialer opens
		// and this activity finishes without building the list.
		if (AppUtils.isCurrentCallNumber(recipient)){
			Intent dialerIntent = new Intent(getApplicationContext(),
				DialerActivity.class);

			startActivity(dialerIntent);

			finish();
		}
		else {
			try {
				// If reading the preference throws, the small phone style is applied and fontSize
				// keeps its PhoneSmall default.
				getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
				fontSize = new Preferences(this).getFontSize();
			} catch (Exception e) {
				getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
			}

			buildMenu();

			//If the SIP status is not known yet, start a lookup
			if (sipStatus==null) {
				startLookup(recipient);
			}

			ListView listView = findViewById(R.id.listView);
			listView.setOnItemClickListener(new CustomMenuItemClickListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Start signal strength monitoring
		phoneStateListener = new SignalStrengthListener(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		//Start Wifi quality monitoring
		LocalBroadcastManager.getInstance(instance).registerReceiver(wifiReceiver,
			new IntentFilter("WiFiChange"));
		//Start Wifi quality monitoring
		defaultQuality = "QUALITY_UNKNOWN";
		// Polling runs only once the SIP status is known and is not "2", the status whose first
		// row offers a free-call invite.
		if (sipStatus!=null && !sipStatus.equalsIgnoreCase("2")) {
			startQualityCheck();
		}
	}

	@Override
	protected void onPause() {
		if (null != telephonyManager){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		if (retryTimer!=null) {
			retryTimer.cancel();
			retryTimer = null;
		}
		if (signalTimer!=null) {
			signalTimer.cancel();
			signalTimer = null;
		}
		// Pairs with the registerReceiver call in onResume, so the receiver is active only while
		// the activity is in the foreground.
		LocalBroadcastManager.getInstance(instance).unregisterReceiver(wifiReceiver);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (null != telephonyManager){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		super.onStop();
	}

	/**
	 * Posts CustomMenuUpdater to the UI thread so background threads can change the menu; any
	 * failure is ignored.
	 */
	static void runStatusUpdate(CustomMenuActivity activity) {
		try {
			activity.runOnUiThread(new CustomMenuUpdater(activity));
		}
		catch (Exception e) {
		}
	}

	/**
	 * Fills three lists indexed by row. For example, sipStatus "1" gives row 0 the label
	 * make_sip_call with the mail_delivered icon, and row 1 the label make_call with no icon. Both
	 * signal icons start as mail_receiving. For any other status, no first row is added.
	 */
	final void buildMenu() {

		try {
			icons = new ArrayList();
			labels = new ArrayList();
			wifiIcons = new ArrayList();

			//First entry depends on the SIP status
			if (sipStatus == null) {
				labels.add(instance.getResources().getString(R.string.checking_internet));
				icons.add(Integer.valueOf(R.drawable.mail_receiving));
			}
			else if (sipStatus.equalsIgnoreCase("1")) {
				labels.add(instance.getResources().getString(R.string.make_sip_call));
				icons.add(Integer.valueOf(R.drawable.mail_delivered));
			}
			else if (sipStatus.equalsIgnoreCase("0")) {
				labels.add(instance.getResources().getString(R.string.make_sip_call));
				icons.add(null);
			}
			else if (sipStatus.equalsIgnoreCase("2")) {
				labels.add(instance.getResources().getString(R.string.invite_call_free));
				icons.add(null);
			}

			//Second entry: regular call, without icon
			icons.add(null);

			labels.add(instance.getResources().getString(R.string.make_call));

			wifiIcons.add(Integer.valueOf(R.drawable.mail_receiving));
			wifiIcons.add(Integer.valueOf(R.drawable.mail_receiving));

			ListView listView = findViewById(R.id.listView);
			adapter = new CustomMenuAdapter(instance, icons, labels, wifiIcons);
			listView.setAdapter(adapter);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Runs SignalIconUpdater on the UI thread with the current list view.
	 */
	static void refreshListView(CustomMenuActivity activity) {
		ListView listView = activity.findViewById(R.id.listView);
		try {
			activity.runOnUiThread(new SignalIconUpdater(activity, listView));
		}
		catch (Exception e) {
		}
	}

	/**
	 * Changes only index 1, the regular-call row. GOOD maps to three bars, OK to two and BAD to
	 * one, while any other value or no network shows the bad icon. A new adapter is then set
	 * instead of notifying the old one.
	 */
	static void updateSignalIcon(CustomMenuActivity activity) {
		ListView listView = activity.findViewById(R.id.listView);
		try {
			activity.quality = signalQuality;
			if (AppUtils.isNetworkConnected(instance)) {
				// Quality values are always string literals, so reference comparison works
				if (activity.quality == "QUALITY_GOOD") {
					activity.wifiIcons.set(1, R.drawable.wifi_new_unknown_3_small);
				}
				else if (activity.quality == "QUALITY_OK") {
					activity.wifiIcons.set(1, R.drawable.wifi_new_unknown_2_small);
				}
				else if (activity.quality == "QUALITY_BAD") {
					activity.wifiIcons.set(1, R.drawable.wifi_new_unknown_1_small);
				}
				else {
					activity.wifiIcons.set(1, R.drawable.wifi_new_bad_1);
				}
			}
			else {
				activity.wifiIcons.set(1, R.drawable.wifi_new_bad_1);
			}
			activity.adapter = new CustomMenuAdapter(instance, activity.icons, activity.labels, activity.wifiIcons);
			listView.setAdapter(activity.adapter);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Maps the RSSI to one of 10 levels and then to a percentage. Level 7 is 70% and gives GOOD,
	 * level 4 gives OK, level 2 gives BAD and level 0 gives UNKNOWN. Without Wi-Fi, it returns the
	 * last value in signalQuality, which may be null.
	 */
	final String getWifiQuality(final Context context) {

		String quality = "QUALITY_UNKNOWN";

		try {

			if (isWifiConnected()) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				int level = WifiManager.calculateSignalLevel(rssi, 10);
				double percent = 100 * ((double) level / 10);

				if (percent > 60) {
					quality = "QUALITY_GOOD";
				}
				else if (percent > 30) {
					quality = "QUALITY_OK";
				}
				else if (percent > 0) {
					quality = "QUALITY_BAD";
				}
				else {
					quality = "QUALITY_UNKNOWN";
				}
			}
			else {
				quality = signalQuality;
			}
		}
		catch (Exception e) {
		}
		return quality;
	}


	/**
	 * Any exception, such as a null NetworkInfo, leaves the result false.
	 */
	private boolean isWifiConnected() {

		boolean connected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			connected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} catch (Exception e) {
		}
		return connected;
	}

	static void runQualityCheck(CustomMenuActivity activity) {
		if (activity.sipStatus.equalsIgnoreCase("2asas")) {
			if (signalTimer != null) {
				signalTimer.cancel();
				signalTimer = null;
			}
		}
		else {
			// Each call starts a new thread, so the quality check runs off the UI thread.
			new Thread(new ConnectionQualityChecker(activity)).start();
		}
	}

	/**
	 * Built with this when the instance is created; it is registered in onResume and unregistered
	 * in onPause.
	 */
	private BroadcastReceiver wifiReceiver = new CustomMenuReceiver(this);

	final void startQualityCheck(){
		try {
			// The starter runs on its own thread so that starting the timer does not block the UI
			// thread.
			QualityTimerStarter starterThread = new QualityTimerStarter(this);
			Thread myThread = new Thread(starterThread);
			myThread.start();
		}
		catch (Exception e) {
		}
	}

	final void startLookup(String recipientNumberAddress){

		// This call sits outside the try block, so an exception thrown from loadRealmDn reaches
		// the caller.
		String userRealmDn = NativeService.loadRealmDn(this);

		try {
			// The lookup for the recipient and realm runs on a separate thread.
			RegistrationTask registration = new RegistrationTask(this, recipientNumberAddress, userRealmDn);
			Thread myThread = new Thread(registration);
			myThread.start();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Both are created in onResume; onPause and onStop stop listening before the listener is
	 * released.
	 */
	private SignalStrengthListener phoneStateListener;
	private TelephonyManager telephonyManager;
}
