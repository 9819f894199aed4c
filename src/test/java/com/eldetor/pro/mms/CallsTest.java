/*
 * Drives the app's calling paths end to end under Robolectric: SIP calls placed from a chat,
 * incoming SIP calls, the dial pad, the call-type menu, cellular calls, and how a phone call and a
 * SIP call affect each other. Every test first registers an own number through the AppTest
 * helpers, and most then create the other party's account. For SIP work a test starts the service
 * and waits until its engine reports registration before acting. Results are read from the
 * screens' views, the engine's pjsua.log on external storage and the call rows of the msg table. A
 * call must be fully ended, as ended() checks, before the next one is placed or the history is
 * read.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.pjsip.pjsua.PjThread;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Calls: dial pad, call-type menu, SIP calls in and out through the engine, cellular calls. */
public class CallsTest extends AppTest {

	/** Starts the app's service; its SIP engine registers with the config the server hands out. */
	private PjThread startSip() throws Exception {
		// The wait is on the engine's own registration flag rather than a fixed delay, so each SIP
		// test acts only once calls can go out; the PjThread is returned so a test can query its
		// mute state or compare it with a later one.
		startService();
		waitFor(() -> NativeService.getPjThread().isSipRegistered());
		return NativeService.getPjThread();
	}

	/**
	 * Reads the in-call screen's status line, which the tests compare with string resources such
	 * as in_call, on_hold and incoming_call.
	 */
	private static String status(DialerActivity dialer) {
		return ((TextView) dialer.findViewById(R.id.textViewContactStatus)).getText().toString();
	}

	/** The in-call screen closed and the service is ready for the next call. */
	private static boolean ended(DialerActivity dialer) {
		// Both parts are checked: the screen finishing alone does not show that the service has
		// cleared its current number, and the tests wait for both before placing another call or
		// reading the history.
		return dialer.isFinishing() && NativeService.getCurrentNumber().isEmpty();
	}

	/** The call-history types (status) logged for a number, newest last. */
	private static String history(String number) {
		StringBuilder types = new StringBuilder();
		// Call rows are the ones with iscall=1, threadid holds the other party's number, and
		// ordering by rowid keeps insertion order, so two logged calls come back as, for example,
		// "52 54".
		Cursor c = HoudiniApplication.getDatabaseHelper().getReadableDatabase()
				.rawQuery("select status from msg where iscall=1 and threadid=? order by rowid", new String[] { number });
		while (c.moveToNext()) types.append(c.getInt(0)).append(' ');
		c.close();
		return types.toString().trim();
	}

	/** Sets the phone's (cellular) call state as each of these contexts sees it. */
	private static void phone(int state, Context... where) {
		// Sets the state on the TelephonyManager each given context returns, so a context left out
		// of the list keeps whatever state it had.
		for (Context c : where) Shadows.shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
	}

	/** Types the digits on the dial pad's keys. */
	private static void press(NumberpadActivity pad, String digits) {
		GridView keys = (GridView) pad.findViewById(R.id.gridView);
		// The keys sit with 1 to 9 at positions 0 to 8 and 0 at position 10, so '1' clicks
		// position 0, '9' clicks 8 and '0' clicks 10.
		for (char d : digits.toCharArray()) keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
	}

	private String engineLog() throws Exception {
		// The engine writes its log to pjsua.log in external storage; the tests search this text
		// for call states in order and for sent DTMF digits.
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pjsua.log").toPath()));
	}

	@Test
	public void sipCallFromAChatRunsThroughTheInCallScreenAndIsLogged() throws Exception {
		// The own number is given as country code 44 plus the national number, and the friend gets
		// an account so the SIP call has someone to reach.
		register("44", "7700900201");
		String friend = "447700900202";
		account(friend);
		PjThread engine = startSip();
		// A proximity sensor with a 5 cm maximum range is added before the call, so the dialer can
		// find it and the test can later cover and uncover the screen.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		Shadows.shadowOf(proximity).setMaximumRange(5f);
		ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(proximity);

		HoudiniMmsActivity chat = conversation(friend);
		// The chat's menu item starts DialerActivity with action "call"; once it shows in_call,
		// the engine log must hold CALLING, EARLY and CONFIRMED in that order.
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		DialerActivity dialer = startedActivity(DialerActivity.class);
		assertEquals("call", dialer.getIntent().getAction());
		waitFor(() -> status(dialer).equals(app.getString(R.string.in_call)));
		assertEquals(friend, dialer.phoneNumber);
		assertTrue(engineLog().matches("(?s).*CALLING.*EARLY.*CONFIRMED.*"));
		// calling the same number again shows the call under way
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		assertEquals(DialerActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		click(dialer.findViewById(R.id.buttonMute));
		// Waited for because mute is applied by the engine's thread; it is checked both on the
		// PjThread and in pjsua itself.
		waitFor(() -> engine.isMuted() && pjsua.isMicMuted());
		click(dialer.findViewById(R.id.buttonSpeakerphone));
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		click(dialer.findViewById(R.id.buttonOnHold));
		assertEquals(app.getString(R.string.on_hold), status(dialer));
		GridView keypad = (GridView) dialer.findViewById(R.id.gridView);
		// Position 4 is the 5 key, following the layout press() uses, so the engine log must come
		// to show DTMF 5.
		keypad.performItemClick(null, 4, 0);
		waitFor(() -> engineLog().contains("DTMF 5"));

		// A reading of 0, below the maximum range, counts as near and hides the dialer layout; a
		// reading equal to the maximum of 5 counts as far and shows it again.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		assertEquals(View.INVISIBLE, dialer.findViewById(R.id.dialerLayout).getVisibility());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.dialerLayout).getVisibility());

		click(dialer.findViewById(R.id.buttonHangup));
		waitFor(() -> ended(dialer));
		// Exactly one call row is logged for the friend after hanging up; the pattern accepts
		// either of the two status values.
		assertTrue(history(friend).matches("5[24]"));

		// the call is over: a second one can be placed
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		DialerActivity second = startedActivity(DialerActivity.class);
		waitFor(() -> status(second).equals(app.getString(R.string.in_call)));
		click(second.findViewById(R.id.buttonHangup));
		waitFor(() -> ended(second));
		// Rows come back in insertion order, so the second call adds a second status after the
		// first.
		assertTrue(history(friend).matches("5[24] 5[24]"));
	}

	@Test
	public void dialPadTypesLooksUpTheNumberAndOffersTheCallMenu() throws Exception {
		InboxActivity inbox = register("44", "7700900101");
		String friend = "447700900102";
		account(friend);
		startSip();
		click(inbox.findViewById(R.id.callImageView));
		NumberpadActivity pad = startedActivity(NumberpadActivity.class);
		// Types the friend's number plus an extra 9, then delete removes that last digit, leaving
		// exactly the friend's number.
		press(pad, friend + "9");
		click(pad.findViewById(R.id.buttonDelete));
		assertEquals(friend, pad.inputText.getText().toString());
		// The number lookup runs asynchronously after typing; once dialMode becomes "0" the dial
		// button shows the yellow start-call drawable.
		waitFor(() -> pad.dialMode.equals("0"));
		assertEquals(R.drawable.ic_action_phone_start_yellow,
				Shadows.shadowOf(((ImageView) pad.findViewById(R.id.buttonDial)).getDrawable()).getCreatedFromResId());

		// Adding a person hands the typed number to the contacts app as a tel: URI with
		// SHOW_OR_CREATE_CONTACT, started for a result.
		click(pad.findViewById(R.id.textPersonAdd));
		Intent add = Shadows.shadowOf(pad).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
		assertEquals("tel:" + friend, add.getDataString());

		// A short click on dial does not call: it opens CustomMenuActivity with the number in the
		// "recipient" extra.
		click(pad.findViewById(R.id.buttonDial));
		Intent menu = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(CustomMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(friend, menu.getStringExtra("recipient"));
	}

	@Test
	public void callMenuShowsTheStatusAndQualityAndInvitesANonUser() throws Exception {
		register("44", "7700900301");
		String friend = "447700900302";
		account(friend);
		startService();
		// The same Intent is reused for both menus; the second putExtra replaces "recipient" while
		// "recipientNameNumber" stays.
		Intent open = new Intent(app, CustomMenuActivity.class).putExtra("recipientNameNumber", "Friend");
		CustomMenuActivity menu = Robolectric.buildActivity(CustomMenuActivity.class, open.putExtra("recipient", friend)).setup().get();
		// The menu fills its labels asynchronously; for a number with an account the first row is
		// make_sip_call and sipStatus is "0".
		waitFor(() -> app.getString(R.string.make_sip_call).equals(menu.labels.get(0)));
		assertEquals("0", menu.sipStatus);
		// the quality probe connects to the server this machine runs
		waitFor(() -> !Integer.valueOf(R.drawable.mail_receiving).equals(menu.wifiIcons.get(0)));
		assertTrue(CustomMenuActivity.defaultQuality.matches("QUALITY_(GOOD|OK)"));

		// 447700900399 has no account, so the first row becomes invite_call_free; tapping it
		// closes the menu and sends invitation_text by SMS.
		CustomMenuActivity invite = Robolectric.buildActivity(CustomMenuActivity.class, open.putExtra("recipient", "447700900399")).setup().get();
		waitFor(() -> app.getString(R.string.invite_call_free).equals(invite.labels.get(0)));
		ListView rows = (ListView) invite.findViewById(R.id.listView);
		Shadows.shadowOf(rows).performItemClick(0);
		assertTrue(invite.isFinishing());
		assertEquals(app.getString(R.string.invitation_text), sentSms(app.getString(R.string.invitation_text)).getText());
	}

	@Test
	public void incomingSipCallIsAnsweredAndAMissedOneIsLogged() throws Exception {
		register("44", "7700900401");
		String caller = "447700900402";
		startSip();
		// pjsua.incomingCall offers a call from that number to the registered engine and returns
		// true when it was delivered; the dialer then opens with action "incoming" and its answer
		// panel shown.
		assertTrue(pjsua.incomingCall(caller));
		DialerActivity dialer = startedActivity(DialerActivity.class);
		assertEquals("incoming", dialer.getIntent().getAction());
		assertEquals(app.getString(R.string.incoming_call), status(dialer));
		assertEquals(View.VISIBLE, dialer.answerPanel.getVisibility());
		click(dialer.findViewById(R.id.buttonAnswer));
		waitFor(() -> status(dialer).equals(app.getString(R.string.in_call)));
		Thread.sleep(1100);
		click(dialer.findViewById(R.id.buttonHangup));
		waitFor(() -> ended(dialer));
		// The answered incoming call is logged as a single row with status 53.
		assertEquals("53", history(caller));

		assertTrue(pjsua.incomingCall(caller));
		DialerActivity ringing = startedActivity(DialerActivity.class);
		// Declining logs a second row, 51, after the first and posts notification 455.
		click(ringing.findViewById(R.id.buttonDecline));
		waitFor(() -> ended(ringing));
		assertEquals("53 51", history(caller));
		assertNotNull(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(455));

		// a hang-up or answer asked for with no call under way is not kept for the next call
		NativeService.getPjThread().hungUpCall();
		NativeService.getPjThread().answerCall();
		// The pauses let the engine's thread act on the stray requests, and then on the new call,
		// before the state is read; it must still be INCOMING, neither answered nor hung up.
		Thread.sleep(500);
		assertTrue(pjsua.incomingCall(caller));
		DialerActivity next = startedActivity(DialerActivity.class);
		Thread.sleep(500);
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING, NativeService.getCurrentSipState());
		click(next.findViewById(R.id.buttonDecline));
		waitFor(() -> ended(next));
	}

	@Test
	public void callByPhoneAsksBeforeAnInternationalNumber() throws Exception {
		InboxActivity inbox = register("44", "7700900501");
		// With prefixcall "00" the typed 33123456789 is dialled as 0033123456789.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefixcall", "00").commit();
		click(inbox.findViewById(R.id.callImageView));
		NumberpadActivity pad = startedActivity(NumberpadActivity.class);
		press(pad, "33123456789");
		// A long click on dial asks about calling by phone; in the dialog neutral edits the number
		// and positive places the call.
		pad.findViewById(R.id.buttonDial).performLongClick();
		idle(100);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		NumberpadActivity edit = startedActivity(NumberpadActivity.class);
		assertTrue(pad.isFinishing());
		// Non-digits are stripped before comparing because the pad may show the number formatted.
		assertEquals("0033123456789", edit.inputText.getText().toString().replaceAll("[^0-9]", ""));
		edit.findViewById(R.id.buttonDial).performLongClick();
		idle(100);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive button places the cellular call with ACTION_CALL and a tel: URI of the
		// prefixed number, then closes the pad.
		Intent call = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0033123456789", call.getDataString());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void reconnectVoipFromTheInboxMenuRegistersAgain() throws Exception {
		InboxActivity inbox = register("44", "7700900601");
		PjThread first = startSip();
		// The inbox context item replaces the engine with a new PjThread, which starts out
		// unregistered.
		inbox.onContextItemSelected(new RoboMenuItem(1013));
		assertNotSame(first, NativeService.getPjThread());
		assertEquals("Not Registered", NativeService.getPjThread().getRegStatusString());
		HoudiniMmsActivity chat = conversation("447700900602");
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		// A SIP call tried before the new engine registers is refused with the not_registered
		// toast.
		assertEquals(app.getString(R.string.failed_to_make_the_call_not_registered), ShadowToast.getTextOfLatestToast());
		// the new engine's loop reports the registration to the screens
		List<String> reported = new ArrayList<>();
		// The receiver is registered only after the reconnect, so it catches a later
		// sipRegStatusChanged broadcast carrying status "Registered".
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reported.add(intent.getStringExtra("status"));
			}
		}, new IntentFilter("sipRegStatusChanged"));
		waitFor(() -> reported.contains("Registered"));
		assertTrue(NativeService.getPjThread().isSipRegistered());
	}

	@Test
	public void aPhoneCallTurnsAwaySipCallsAndHoldsTheOneUnderWay() throws Exception {
		register("44", "7700900701");
		String friend = "447700900702";
		account(friend);
		startSip();
		HoudiniMmsActivity chat = conversation(friend);
		// Off-hook is set for both the service and the chat, because each reads the call state
		// through its own context.
		phone(TelephonyManager.CALL_STATE_OFFHOOK, service.get(), chat);
		// Earlier started activities are cleared so the null check below sees only what the
		// incoming call might start.
		Shadows.shadowOf(app).clearNextStartedActivities();
		assertTrue(pjsua.incomingCall("447700900703"));
		// The incoming SIP call is turned away: the service's current number empties, a 51 row is
		// logged and no dialer opens.
		waitFor(() -> NativeService.getCurrentNumber().isEmpty());
		assertEquals("51", history("447700900703"));
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		assertEquals(app.getString(R.string.sip_call_unavailable_while_in_phone_call), ShadowToast.getTextOfLatestToast());

		// Back to idle, a SIP call goes through; going off-hook again, as seen by the dialer,
		// moves that call to on_hold.
		phone(TelephonyManager.CALL_STATE_IDLE, service.get(), chat);
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
		DialerActivity dialer = startedActivity(DialerActivity.class);
		waitFor(() -> status(dialer).equals(app.getString(R.string.in_call)));
		phone(TelephonyManager.CALL_STATE_OFFHOOK, dialer);
		waitFor(() -> status(dialer).equals(app.getString(R.string.on_hold)));
		click(dialer.findViewById(R.id.buttonHangup));
		waitFor(() -> ended(dialer));
	}

	@Test
	public void aRoamingSipCallToAForeignNumberAsksFirst() throws Exception {
		register("44", "7700900801");
		startSip();
		// prefixcallRON "00" turns the chat's 33123456789 into 0033123456789 for the call.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefixcallRON", "00").commit();
		// the edition with cellular calls preferred, registered for Wi-Fi roaming
		NativeService.mediaReady = true;
		// Both flags are static, so the finally block puts them back to false for the tests that
		// run after this one.
		NativeService.callActive = true;
		try {
			HoudiniMmsActivity chat = conversation("33123456789");
			Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
			// The dialog's title is a space followed by the prefixed number as PhoneNumberUtils
			// formats it.
			assertEquals(" " + PhoneNumberUtils.formatNumber("0033123456789"), Shadows.shadowOf(dialog()).getTitle().toString());
			// Negative cancels: no SIP call starts, so the state stays NULL.
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
			assertEquals(pjsip_inv_state.PJSIP_INV_STATE_NULL, NativeService.getCurrentSipState());
			Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
			// Neutral opens a dial pad holding the prefixed number for editing.
			clickDialog(AlertDialog.BUTTON_NEUTRAL);
			assertEquals("0033123456789", startedActivity(NumberpadActivity.class).inputText.getText().toString().replaceAll("[^0-9]", ""));
			Shadows.shadowOf(chat).clickMenuItem(R.id.itemMakeSipCall);
			// Positive places the SIP call to the prefixed number, which the dialer then shows as
			// its phoneNumber.
			clickDialog(AlertDialog.BUTTON_POSITIVE);
			DialerActivity dialer = startedActivity(DialerActivity.class);
			waitFor(() -> status(dialer).equals(app.getString(R.string.in_call)));
			assertEquals("0033123456789", dialer.phoneNumber);
			click(dialer.findViewById(R.id.buttonHangup));
			waitFor(() -> ended(dialer));
		} finally {
			NativeService.mediaReady = false;
			NativeService.callActive = false;
		}
	}
}
