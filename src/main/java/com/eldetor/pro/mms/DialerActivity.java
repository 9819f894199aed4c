package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.pjsip.pjsua.PjThread;

/**
 * The SIP in-call screen (layout dialer). It answers, hangs up, holds, mutes, switches the speaker
 * and plays DTMF keys through NativeService's PjThread. CallStatePoller and DialerCallStateReceiver
 * follow the call state, and CallStatusUpdater draws it.
 */
public class DialerActivity extends MyActivity implements View.OnClickListener
{
	public static DialerActivity instance = null;
	static boolean onHold = false;
	static boolean inCallHandled = false;

	/** UNKNOWN makes CallStatusUpdater read the state from the SIP engine. */
	CallState callState = CallState.UNKNOWN;
	String phoneNumber = "";
	String signalQuality = "QUALITY_UNKNOWN";
	boolean skipActiveUpdate = false;
	final Handler handler = new Handler(Looper.getMainLooper());

	View answerPanel;
	View inCallControls;
	View collapsiblePanel;
	TextView contactNameView;
	TextView phoneNumberView;
	ImageView contactPhotoView;
	ProximitySensorListener proximityListener = null;

	/** DTMF keypad labels, indexed by grid position. */
	String[] buttonTexts = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	String[] buttonSubtexts = { "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", "" };

	private final CallStatePoller poller = new CallStatePoller(this, this);
	private final BroadcastReceiver callStateReceiver = new DialerCallStateReceiver(this);
	private final BroadcastReceiver roamingReceiver = new WifiRoamingReceiver(this);
	private DialerSignalStrengthListener signalListener;
	private TelephonyManager telephonyManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialer);

		answerPanel = findViewById(R.id.answerPanel);
		inCallControls = findViewById(R.id.inCallControls);
		collapsiblePanel = findViewById(R.id.collapsiblePanel);
		contactNameView = (TextView) findViewById(R.id.textViewContactName);
		phoneNumberView = (TextView) findViewById(R.id.textViewPhoneNumber);
		contactPhotoView = (ImageView) findViewById(R.id.contactImageView);

		GridView keypad = findViewById(R.id.gridView);
		keypad.setAdapter(new NumberButtonAdapter(this, buttonTexts, buttonSubtexts));
		keypad.setOnItemClickListener(new DialerItemClickListener(this));
		findViewById(R.id.buttonKeypad).setOnClickListener(new DialerToggleClickListener(this));
		int[] buttons = { R.id.buttonAnswer, R.id.buttonDecline, R.id.buttonHangup, R.id.buttonMute,
				R.id.buttonSpeakerphone, R.id.buttonOnHold };
		for (int id : buttons)
		{
			findViewById(id).setOnClickListener(this);
		}

		// PjsipCallback broadcasts the call events locally.
		IntentFilter filter = new IntentFilter("sipCallStateConfirmed");
		filter.addAction("sipCallStateDisconnected");
		filter.addAction("sipCallQuality");
		LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, filter);
		LocalBroadcastManager.getInstance(this).registerReceiver(roamingReceiver,
				new IntentFilter("roamingRegStatusChanged"));

		updateRegistrationStatus();
		showCall(getIntent());
	}

	/**
	 * A notification or the incoming-call receiver reopens the screen (singleTop).
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		showCall(intent);
	}

	/**
	 * Takes the number of the current call from the service (the incoming-call notification also
	 * passes it as "recipient2"), lets CallStatusUpdater read the state again and starts polling.
	 */
	private void showCall(Intent intent)
	{
		String number = NativeService.getCurrentNumber();
		if (number == null || number.length() == 0)
		{
			number = intent.getStringExtra("recipient2");
		}
		phoneNumber = number == null ? "" : number;
		callState = CallState.UNKNOWN;
		skipActiveUpdate = false;
		updateCallUi();
		handler.removeCallbacks(poller);
		handler.post(poller);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		signalListener = new DialerSignalStrengthListener(this, (byte) 0);
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// CallStatusUpdater makes the proximity listener unstarted while a call is placed; it
		// starts listening here (onDestroy stops it).
		if (proximityListener != null)
		{
			proximityListener.startListening();
		}
	}

	@Override
	protected void onPause()
	{
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacks(poller);
		if (proximityListener != null)
		{
			proximityListener.stopListening();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(roamingReceiver);
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	public void onClick(View view)
	{
		PjThread engine = NativeService.getPjThread();
		switch (view.getId())
		{
			case R.id.buttonAnswer:
				// The engine passes the answer to pjsua once; if the call is still ringing a second
				// later, the redraw enables the buttons again.
				setCallButtonsEnabled(this, false);
				engine.answerCall();
				handler.postDelayed(new DialerRefreshTask(this), 1000L);
				break;
			case R.id.buttonDecline:
			case R.id.buttonHangup:
				skipActiveUpdate = true;
				setCallButtonsEnabled(this, false);
				((TextView) findViewById(R.id.textViewContactStatus)).setText(R.string.hanging_up);
				engine.hungUpCall();
				break;
			case R.id.buttonMute:
				if (engine.isMuted())
				{
					engine.unmuteMic();
				}
				else
				{
					engine.muteMic();
				}
				// isMuted follows pjsua on the engine's next pass (every 200 ms).
				handler.postDelayed(new MuteIconUpdater(this), 400L);
				break;
			case R.id.buttonSpeakerphone:
				AudioManager audioManager = NativeService.getAudioManager(this);
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				runOnUiThread(new SpeakerphoneIconUpdater(this, audioManager));
				break;
			case R.id.buttonOnHold:
				toggleHold();
				break;
		}
	}

	private void toggleHold()
	{
		if (onHold)
		{
			NativeService.getPjThread().reinvite();
		}
		else
		{
			NativeService.getPjThread().putOnHold();
		}
		onHold = !onHold;
		runOnUiThread(new DialerRefreshTaskAlt(this));
	}

	/**
	 * Enables or disables the answer, speaker, mute and hang-up buttons on the UI thread.
	 */
	static void setCallButtonsEnabled(DialerActivity activity, boolean enabled)
	{
		activity.runOnUiThread(new DialerButtonsEnabler(activity, activity, enabled));
	}

	final void updateCallUi()
	{
		runOnUiThread(new CallStatusUpdater(this, this));
	}

	/**
	 * Shows the SIP registration in the status icon, with the roaming icons while Wi-Fi roaming is
	 * on.
	 */
	final void updateRegistrationStatus()
	{
		String regStatus = "Not Registered";
		try
		{
			regStatus = NativeService.getPjThread().getRegStatusString();
		}
		catch (Exception ex)
		{
		}
		ImageView statusIcon = findViewById(R.id.imageViewStatus);
		if (regStatus.equals("Registered"))
		{
			statusIcon.setImageResource(NativeService.callActive ? R.drawable.ic_action_list_green_roaming : R.drawable.ic_action_list_green);
		}
		else if (regStatus.equals("Connecting..."))
		{
			statusIcon.setImageResource(NativeService.callActive ? R.drawable.ic_action_list_yellow_roaming : R.drawable.ic_action_list_yellow);
		}
		else
		{
			statusIcon.setImageResource(NativeService.callActive ? R.drawable.ic_action_list_grey_roaming : R.drawable.ic_action_list);
		}
	}

	/**
	 * The call is over (DISCONNECTED): show it and close the screen. onDestroy stops the poller
	 * and the proximity sensor.
	 */
	final void onCallEnded()
	{
		onHold = false;
		inCallHandled = false;
		callState = CallState.NONE;
		updateCallUi();
		finish();
	}

	/**
	 * A cellular call went off-hook during this SIP call (once per call): an active call is put on
	 * hold, one not yet answered is hung up, as PjsipCallback does with a SIP call arriving then.
	 */
	final void handleInCall()
	{
		inCallHandled = true;
		if (callState == CallState.ACTIVE)
		{
			if (!onHold)
			{
				toggleHold();
			}
		}
		else
		{
			NativeService.getPjThread().hungUpCall();
		}
	}

	/**
	 * Shows the engine's call quality (the "sipCallQuality" broadcast) in the signal icon.
	 */
	final void showCallQuality(Context context, Intent intent, ImageView signalView)
	{
		PjThread.CallQuality quality = (PjThread.CallQuality) intent.getSerializableExtra("CallQuality");
		if (quality == PjThread.CallQuality.QUALITY_GOOD)
		{
			signalView.setImageResource(R.drawable.wifi_new_good_3_small);
		}
		else if (quality == PjThread.CallQuality.QUALITY_OK)
		{
			signalView.setImageResource(R.drawable.wifi_new_average_2_small);
		}
		else if (quality == PjThread.CallQuality.QUALITY_BAD)
		{
			signalView.setImageResource(R.drawable.wifi_new_bad_1_small);
		}
		else
		{
			signalView.setImageResource(R.drawable.wifi_new_unknown_1_small);
		}
	}

	/**
	 * A keypad tap plays its key as DTMF (the engine ignores it until the call is confirmed).
	 */
	final void selectItem(int position)
	{
		NativeService.getPjThread().playDTMF(buttonTexts[position]);
	}

	/**
	 * Phone at the ear: dim the screen and hide the controls so the cheek presses nothing.
	 */
	final void onProximityNear()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 0.01f;
		getWindow().setAttributes(params);
		findViewById(R.id.dialerLayout).setVisibility(View.INVISIBLE);
	}

	final void onProximityFar()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(params);
		findViewById(R.id.dialerLayout).setVisibility(View.VISIBLE);
	}
}
