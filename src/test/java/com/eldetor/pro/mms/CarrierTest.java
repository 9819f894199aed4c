/*
 * Exercises SMS and MMS carried by the cell network rather than the app's server. MMS tests mark
 * the high-priority mobile network connected and point the mmsurl preference at the local
 * MmscServer. They then either send from a chat and read what the server received, or store a
 * message there and broadcast its WAP push to MmsReceiver so the app downloads it. SMS tests build
 * raw 3GPP PDUs and broadcast them to SmsReceiver, or capture outgoing texts through the shadow
 * SmsManager and fire their sent and delivery PendingIntents with chosen result codes. Outcomes
 * are checked on the stored message rows, whose status field the tests wait on, and on
 * notifications and toasts.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import standin.mmsc.MmscServer;

/** SMS and MMS over the carrier: the MMSC stand-in, SMS/WAP-push broadcasts, sent/delivered reports. */
public class CarrierTest extends AppTest {

	@Test
	public void anMmsWithAPictureReachesTheMmscAndIsMarkedSent() throws Exception {
		register("44", "7700900101");
		// The send method goes to the cell network first, and the provider is set after register,
		// since the first run clears it.
		cellOnly();
		mmsProvider();
		mmsNetwork(true);
		HoudiniMmsActivity chat = conversation("447700900102");
		String picture = attachPicture(chat);
		send(chat, "Look");
		waitFor(() -> mmsc.getMessages("447700900102").size() == 1);
		MmscServer.Message sent = mmsc.getMessages("447700900102").get(0);
		// The MMS carries an empty subject and the own full number as sender, with the typed text
		// as part 1 and the JPEG as part 2.
		assertEquals("", sent.subject);
		assertEquals("447700900101", sent.from);
		assertEquals("image/jpeg", sent.parts.get(2).contentType);
		assertEquals("Look", new String(sent.parts.get(1).data, StandardCharsets.UTF_8));
		// The attachment's row reaches status 3 once the server has taken the message.
		waitFor(() -> attachment("447700900102", picture).getAsInteger("status") == 3);
	}

	@Test
	public void anMmsWithoutAProviderAsksForOneAndOneOverTheSizeLimitFails() throws Exception {
		register("44", "7700900501");
		cellOnly();
		mmsNetwork(true);
		HoudiniMmsActivity chat = conversation("447700900502");
		String first = attachPicture(chat);
		send(chat, "");
		// With no provider the send fails (status 2), and the chat opens Preferences for a result
		// so one can be picked.
		waitFor(() -> attachment("447700900502", first).getAsInteger("status") == 2);
		assertEquals(Preferences.class.getName(), Shadows.shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
		mmsProvider();
		// A 100-byte limit is smaller than the test photo, so the second send fails before
		// reaching the server, and the toast shows the limit as 0KB.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("maxmmssizebytes", 100).commit();
		String second = attachPicture(chat);
		send(chat, "Too big");
		waitFor(() -> attachment("447700900502", second).getAsInteger("status") == 2);
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.Message_has_over) + " 0KB"));
		assertTrue(mmsc.getMessages("447700900502").isEmpty());
	}

	@Test
	public void anMmsPushIsDownloadedAndShownAndAFailedOneRetriesOnATap() throws Exception {
		register("44", "7700900201");
		mmsNetwork(true);
		// store keeps a message with a text part and a 3-byte PNG for the own number; push
		// broadcasts its notification so the app fetches it.
		push(mmsc.store("447700900202", "447700900201", "", new MmscServer.Part("text/plain", "text_0.txt", "Hi there".getBytes()),
				new MmscServer.Part("image/png", "a.png", new byte[] {1, 2, 3})));
		waitFor(() -> message("447700900202", "Hi there") != null);
		HoudiniMmsActivity chat = conversation("447700900202");
		waitFor(() -> position(chat, "Hi there") >= 0);
		// The picture is listed as the row right after its text; attachment_type 0 and a 3-byte
		// file match the PNG part.
		ContentValues image = (ContentValues) list(chat).getAdapter().getItem(position(chat, "Hi there") + 1);
		assertEquals(0, (int) image.getAsInteger("attachment_type"));
		assertEquals(3, new File(image.getAsString("attachment_path")).length());
		// a wrong MMS proxy: the download fails and the row waits for a tap
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mmsurl", mmsc.getUrl() + "|127.0.0.1|1").commit();
		push(mmsc.store("447700900202", "447700900201", "", new MmscServer.Part("text/plain", null, "Second".getBytes())));
		String tap = app.getString(R.string.mms_click_to_download);
		idle(100); // delivers the push
		Thread.sleep(9000); // three tries, 3 s apart
		// The failed download is stored as a row whose text is mms_click_to_download, with status
		// 2.
		waitFor(() -> message("447700900202", tap) != null && message("447700900202", tap).getAsInteger("status") == 2);
		// The working provider is restored and the list reloaded before the tap, so the tap
		// fetches the message again.
		mmsProvider();
		chat.refreshMessages();
		waitFor(() -> position(chat, tap) >= 0);
		ListView list = list(chat);
		int i = position(chat, tap);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		waitFor(() -> message("447700900202", "Second") != null);
		// A successful download replaces the placeholder: Second is stored and the tap row is
		// gone.
		assertEquals(null, message("447700900202", tap));
	}

	@Test
	public void aWalkieTalkieMmsIsStoredAsOneVoiceNote() throws Exception {
		register("44", "7700900701");
		mmsNetwork(true);
		push(mmsc.store("447700900702", "447700900701", "", new MmscServer.Part("text/plain", null, "Walkie-Talkie from Ann".getBytes()),
				new MmscServer.Part("audio/amr", "note.amr", new byte[] {4, 5}), new MmscServer.Part("audio/amr", "more.amr", new byte[] {6})));
		waitFor(() -> message("447700900702", "Walkie-Talkie from Ann") != null);
		ContentValues note = message("447700900702", "Walkie-Talkie from Ann");
		// The text part becomes the note's text; the row gets attachment_type 6, its file lies in
		// the received voice notes directory, and its 2 bytes match the first audio part.
		assertEquals(6, (int) note.getAsInteger("attachment_type"));
		assertEquals(new File(AppUtils.getReceivedVoiceNoteDirectory()), new File(note.getAsString("attachment_path")).getParentFile());
		assertEquals(2, new File(note.getAsString("attachment_path")).length());
		// Only one row with a positive rowid is stored for the whole MMS, so the second audio part
		// adds no row of its own.
		assertEquals(1, messages("447700900702").stream().filter(v -> v.getAsLong("rowid") > 0).count());
	}

	@Test
	public void anSmsIsStoredInItsConversationAndNotified() throws Exception {
		register("44", "7700900301");
		// DELIVER is what the default SMS app receives; the sender +447700900302 is stored under
		// its number without the plus.
		sms(DELIVER, "+447700900302", "Hello over the air");
		waitFor(() -> message("447700900302", "Hello over the air") != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 255 is waited for until its ticker ends with the message text.
		waitFor(() -> Shadows.shadowOf(nm).getNotification(255) != null
				&& Shadows.shadowOf(nm).getNotification(255).tickerText.toString().endsWith("Hello over the air"));
	}

	@Test
	public void anSmsEveryAppReceivesIsStoredOnlyWithReceiveSmsOnAndNotAsTheDefaultApp() throws Exception {
		register("44", "7700900321");
		// While the app is not the default SMS app, RECEIVED is stored only with receive_sms on;
		// once it is the default, RECEIVED is ignored and only DELIVER is stored.
		sms(RECEIVED, "+447700900322", "For us too");
		waitFor(() -> message("447700900322", "For us too") != null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_sms", false).commit();
		sms(RECEIVED, "+447700900322", "Not for us");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_sms", true).commit();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		sms(RECEIVED, "+447700900322", "Comes by SMS_DELIVER");
		sms(DELIVER, "+447700900322", "Last");
		// Waiting for "Last", broadcast after the others, gives the earlier broadcasts time to be
		// handled before their absence is asserted.
		waitFor(() -> message("447700900322", "Last") != null);
		assertNull(message("447700900322", "Not for us"));
		assertNull(message("447700900322", "Comes by SMS_DELIVER"));
	}

	@Test
	public void anActivationSmsFillsTheWizardAndRegisters() throws Exception {
		// A fresh inbox leads through the licence to the registration wizard; requestCode asks for
		// a code for 447700900311 and returns the SMS text that carries it.
		Robolectric.buildActivity(InboxActivity.class).setup();
		acceptLicence();
		RegisterWizardActivity wizard = startedActivity(RegisterWizardActivity.class);
		String text = requestCode(wizard, "44", "7700900311");
		sms(DELIVER, "+15550100", text);
		waitFor(() -> wizard.isFinishing());
		assertEquals("447700900311", PreferenceManager.getDefaultSharedPreferences(app).getString("realmdn", ""));
		// The wizard takes the activation SMS, so it is not stored as a message from 15550100.
		assertEquals(null, message("15550100", text));
	}

	@Test
	public void aSentSmsGetsItsSentAndDeliveredStatus() throws Exception {
		register("44", "7700900401");
		startService();
		cellOnly();
		HoudiniMmsActivity chat = conversation("447700900402");
		send(chat, "By radio");
		ShadowSmsManager.TextSmsParams sms = sentSms("By radio");
		assertEquals("+447700900402", sms.getDestinationAddress());
		// Firing the sent PendingIntent with RESULT_OK moves the row to status 3, and the delivery
		// report then moves it to 4.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		waitFor(() -> message("447700900402", "By radio").getAsInteger("status") == 3);
		sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
		waitFor(() -> message("447700900402", "By radio").getAsInteger("status") == 4);
	}

	@Test
	public void anSmsTheRadioCannotSendIsMarkedFailed() throws Exception {
		register("44", "7700900601");
		startService();
		cellOnly();
		send(conversation("447700900602"), "No signal");
		ShadowSmsManager.TextSmsParams first = sentSms("No signal");
		first.getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		// a single-part SMS goes out once more after 20 seconds; only that failure marks it failed
		ShadowSmsManager radio = Shadows.shadowOf(SmsManager.getDefault());
		// A reference comparison: a new TextSmsParams object appears only when the retry has been
		// sent.
		waitFor(() -> radio.getLastSentTextMessageParams() != first);
		// After the first failure alone the row is not yet marked failed.
		assertTrue(message("447700900602", "No signal").getAsInteger("status") != 2);
		radio.getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		waitFor(() -> message("447700900602", "No signal").getAsInteger("status") == 2);
	}

	/** Send method "nosoap": messages go over the cell network. */
	private void cellOnly() {
		// loadSettings runs after the commit so the service picks up the new send method.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sendmethod", "nosoap").commit();
		NativeService.loadSettings(app);
	}

	/**
	 * The MMS provider, picked in the settings (J43): the first run clears it
	 * (AppUtils.checkSimAndRegister), so it is set again after registering.
	 */
	private void mmsProvider() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mmsurl", mmsc.getUrl()).commit();
	}

	/** The mobile (HIPRI) network the MMS traffic needs, connected or not. */
	private void mmsNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// newInstance takes the detailed state, the network type, subtype 0, available true and
		// the coarse state; both states follow the flag.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Picks a new photo in the gallery (J11) for the chat; returns its path. */
	private String attachPicture(HoudiniMmsActivity chat) throws Exception {
		// The photo is written into the cache dir and then delivered as the gallery's result, with
		// its path in all_path, the extra the chat reads.
		File file = picture(File.createTempFile("photo", ".jpg", app.getCacheDir()));
		chat.openGallery();
		answer(chat, new Intent().putExtra("all_path", new String[] {file.getPath()}));
		return file.getPath();
	}

	/** The WAP push of the MMS notification, as the system delivers it to the default SMS app. */
	private void push(MmscServer.Message m) {
		// Addressed to MmsReceiver with the MMS MIME type; the data extra carries the notification
		// the server builds for that message.
		app.sendBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setClass(app, MmsReceiver.class)
				.setType("application/vnd.wap.mms-message").putExtra("data", mmsc.notification(m)));
	}

	private static final String DELIVER = "android.provider.Telephony.SMS_DELIVER", RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * An incoming SMS (GSM SMS-DELIVER, UCS-2 text), as the system delivers it to the default SMS
	 * app (DELIVER) or to every app (RECEIVED).
	 */
	private void sms(String action, String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Digits are packed two per byte with each pair swapped, so an odd count is padded with F:
		// +12345 (length 6) gives 12345F and the bytes 0x21, 0x43, 0xF5, while +447700900302
		// (length 13) has 12 digits and needs no pad.
		String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not bytes, leaving out the plus and any F pad: 12 for
		// +447700900302.
		pdu.write(from.length() - 1);
		pdu.write(0x91);
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(0x08);
		// The fixed seven bytes fill the service-centre timestamp field that follows the protocol
		// and coding bytes.
		pdu.write(new byte[] {0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The length byte counts UCS-2 bytes, two per char, so "Hello over the air" with 18 chars
		// gives 36.
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		// The pdus array holds the one PDU, and format "3gpp" tells the receiver how to parse it.
		app.sendBroadcast(new Intent(action).setClass(app, SmsReceiver.class)
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
	}

	/** The conversation's row with that attachment, or null. */
	private ContentValues attachment(String number, String path) {
		// Rows are matched on attachment_path, the same path attachPicture returns.
		for (ContentValues v : messages(number)) {
			if (path.equals(v.getAsString("attachment_path"))) return v;
		}
		return null;
	}

	private static ListView list(HoudiniMmsActivity chat) {
		return chat.findViewById(R.id.listView);
	}

	/** The position of the conversation's shown row with that text, or -1. */
	private static int position(HoudiniMmsActivity chat, String text) {
		// The adapter is rechecked on each step because it stays null until the list is first
		// filled, in which case -1 comes back.
		for (int i = 0; list(chat).getAdapter() != null && i < list(chat).getAdapter().getCount(); i++) {
			if (text.equals(((ContentValues) list(chat).getAdapter().getItem(i)).getAsString("msg"))) return i;
		}
		return -1;
	}
}
