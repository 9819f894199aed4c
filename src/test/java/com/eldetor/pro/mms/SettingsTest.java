/*
 * Checks the settings screen by driving its preferences as a user would. choose and type tap a
 * preference and answer its list or text dialog. Assertions then read shared preferences,
 * NativeService's static fields, toasts, dialogs or the activities started. MediaAndApn serves
 * fixed rows for the media and telephony authorities, and is registered with
 * Robolectric.setupContentProvider only in the tests that query them. Tests cover font size, send
 * method and limits, the about and help items, picking an MMS provider from a list, by hand or
 * from the current APN, the rate prompt, update and licence, becoming the default SMS app and
 * importing its messages, VoIP status and prefix, and the chat background.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Telephony;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/** Settings, the MMS provider choice, rating and the default SMS app. */
public class SettingsTest extends AppTest {

	/**
	 * The phone's media store and APN settings (providers Robolectric lacks): one picture, and the
	 * current APN of a known provider without its login.
	 */
	public static class MediaAndApn extends PhoneProvider {
		/**
		 * File path returned as _data for media id 5; static, so a test sets it before Robolectric
		 * creates the provider and it is queried.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getAuthority() + uri.getPath();
			// Any other URI gets this cursor with no rows, which a caller sees as nothing found.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			if (path.equals("media/external/images/media/5")) c.addRow(new Object[] { 5, picture });
			if (path.equals("telephony/carriers/current")) {
				// The current APN row has MMS server, proxy and port but no user or password
				// columns, so the app has to complete it from its own provider list.
				c = new MatrixCursor(new String[] { "type", "mmsc", "mmsproxy", "mmsport" });
				c.addRow(new Object[] { "default,mms", "http://mmsc.example.net:8002/", "192.0.2.10", "9201" });
			}
			return c;
		}
	}

	/** Whether a conversation with the number holds the text. */
	private boolean stored(String number, String text) {
		// An empty filter loads every thread; threadid holds the number and msg the text shown for
		// the thread.
		for (ContentValues t : new MessageStore(app).loadThreadList(app, "", false)) {
			if (number.equals(t.getAsString("threadid")) && text.equals(t.getAsString("msg"))) return true;
		}
		return false;
	}

	/** Taps a list preference and picks the entry at the index in its dialog. */
	private static void choose(Preferences settings, String key, int index) {
		tap(settings, key);
		// Clicking an item selects it and closes the list dialog; idling then lets the
		// preference's change handling run before the caller asserts.
		Shadows.shadowOf(dialog()).clickOnItem(index);
		idle(100);
	}

	/** Taps a text preference, types the text and confirms. */
	private static void type(Preferences settings, String key, String text) {
		tap(settings, key);
		((EditTextPreference) settings.findPreference(key)).getEditText().setText(text);
		// The positive button makes EditTextPreference save the text, which runs the preference's
		// change handling.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void fontSizeRestylesTheScreens() throws Exception {
		register("44", "7700900501");
		ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
		TextView title = controller.get().findViewById(R.id.textViewListTitle);
		assertEquals(18f, title.getTextSize(), 0.1f);
		Preferences settings = openSettings(controller.get());
		// The inbox is paused before the change and resumed after, so the new size is expected to
		// show only once it resumes: 18 before, 26 with PhoneLarge.
		controller.pause();
		// Index 3 of the font size list stores FontSize.PhoneLarge.
		choose(settings, "font_size", 3);
		assertEquals(FontSize.PhoneLarge, new Preferences(app).getFontSize());
		controller.resume();
		title = controller.get().findViewById(R.id.textViewListTitle);
		assertEquals(26f, title.getTextSize(), 0.1f);
	}

	@Test
	public void sendMethodMaxMessagesAndUserName() throws Exception {
		Preferences settings = openSettings(register("44", "7700900502"));
		PreferenceScreen cell = (PreferenceScreen) settings.findPreference("cellgroup");
		// List index and stored method differ: index 1 gives 2, index 2 gives 0 and index 0 gives
		// 1. With method 2 the sendsms_question item is removed from cellgroup, and with 1 it is
		// back.
		choose(settings, "sendmethod", 1);
		assertEquals(2, NativeService.sendMethod);
		assertNull(cell.findPreference("sendsms_question"));
		choose(settings, "sendmethod", 2);
		assertEquals(0, NativeService.sendMethod);
		choose(settings, "sendmethod", 0);
		assertEquals(1, NativeService.sendMethod);
		assertNotNull(cell.findPreference("sendsms_question"));
		// 75 is over the limit, so a toast is shown and the stored value is clamped to 50.
		type(settings, "max_messages", "75");
		assertEquals(app.getString(R.string.max_50_allowed), ShadowToast.getTextOfLatestToast());
		assertEquals("50", PreferenceManager.getDefaultSharedPreferences(app).getString("max_messages", ""));
		// After one tap receive_sms reads false, and pass_thru_sms is then not on the screen.
		tap(settings, "receive_sms");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("receive_sms", true));
		assertNull(settings.findPreference("pass_thru_sms"));
		type(settings, "username", "Alice");
		assertEquals(app.getString(R.string.you_will_be_seen_as) + "Alice", settings.findPreference("username").getSummary().toString());
	}

	@Test
	public void aboutHelpValidateAndRefreshContacts() throws Exception {
		Preferences settings = openSettings(register("44", "7700900503"));
		tap(settings, "about");
		String about = ShadowToast.getTextOfLatestToast();
		// The about toast uses integer division by 1024, so the expected text is built the same
		// way from NativeService's counters; e.g. 3000 bytes sent shows as KB sent: 2.
		assertTrue(about, about.contains("KB sent: " + NativeService.bytesSent / 1024 + "\nKB recv: " + NativeService.bytesReceived / 1024));
		tap(settings, "help");
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
		MessageStore.getNameCache().put("447700900599", "Bob");
		// refresh_contacts empties the name cache, so names are looked up again.
		tap(settings, "refresh_contacts");
		assertTrue(MessageStore.getNameCache().isEmpty());
		tap(settings, "voip_send_log");
		// The send log item starts a chooser; the intent wrapped in EXTRA_INTENT carries the
		// pjsua.log file as its stream.
		Intent log = Shadows.shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(log.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("pjsua.log"));
		tap(settings, "validate");
		Intent wizard = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RegisterWizardActivity.class.getName(), wizard.getComponent().getClassName());
	}

	@Test
	public void choosingTheMmsProviderFromTheListOrByHand() throws Exception {
		Preferences settings = openSettings(register("44", "7700900504"));
		tap((PreferenceScreen) settings.findPreference("cellgroup"), "select_provider_new");
		SelectProviderActivity select = startedActivity(SelectProviderActivity.class);
		assertTrue(((RadioButton) select.findViewById(R.id.radioSelectAPN)).isChecked());
		ListView list = select.findViewById(R.id.listView);
		((EditText) select.findViewById(R.id.editText)).setText("proxy");
		// Typing proxy filters the provider list; the wait covers both the adapter count and the
		// laid-out child views, since performItemClick needs a child view.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Confirming stores mmsurl as server|proxy|port|source with Select as the source, and the
		// activity finishes.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		String chosen = "http://mms.example.net/servlets/mms|10.0.0.10|8080|Select";
		assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(app).getString("mmsurl", ""));
		assertTrue(select.isFinishing());
		// The result is handed back by hand, so the settings screen can show the chosen provider
		// in its summary.
		Shadows.shadowOf(settings).receiveResult(new Intent(app, SelectProviderActivity.class), Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
		assertEquals("Example Telecom (proxy)", settings.findPreference("select_provider_new").getSummary().toString());

		tap((PreferenceScreen) settings.findPreference("cellgroup"), "select_provider_new");
		SelectProviderActivity manual = startedActivity(SelectProviderActivity.class);
		click(manual.findViewById(R.id.radioManualAPN));
		assertEquals("10.0.0.10", ((EditText) manual.findViewById(R.id.editTextMMSProxyUrl)).getText().toString());
		((EditText) manual.findViewById(R.id.editTextMMSCServerUrl)).setText(mmsc.getUrl());
		((EditText) manual.findViewById(R.id.editTextMMSProxyUrl)).setText("");
		click(manual.findViewById(R.id.buttonOK));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// With the proxy emptied, only the server URL is stored, followed by |Manual, with no
		// empty proxy or port fields.
		assertEquals(mmsc.getUrl() + "|Manual", PreferenceManager.getDefaultSharedPreferences(app).getString("mmsurl", ""));
		assertTrue(manual.isFinishing());
	}

	private void assertNoRatePrompt() {
		// Drains every activity started so far and fails if any is RateActivity; draining also
		// leaves the queue empty for the next check.
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) assertFalse(String.valueOf(i.getComponent()).contains("RateActivity"));
	}

	@Test
	public void rateOpensTheMarketTheMailOrCloses() throws Exception {
		InboxActivity inbox = register("44", "7700900505");
		// 30 sent with 29 received does not bring the prompt up on the next inbox start, while 30
		// and 30 does.
		app.getSharedPreferences("apprater", 0).edit().putLong("sent_count", 30).putLong("received_count", 29).commit();
		Robolectric.buildActivity(InboxActivity.class).setup();
		assertNoRatePrompt();
		app.getSharedPreferences("apprater", 0).edit().putLong("received_count", 30).commit();
		Robolectric.buildActivity(InboxActivity.class).setup();
		RateActivity rate = startedActivity(RateActivity.class);
		click(rate.findViewById(R.id.buttonNoThanks));
		assertTrue(rate.isFinishing());
		// No thanks sets dontshowagain, which keeps the prompt away on the next inbox start
		// although the counts are met.
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
		Robolectric.buildActivity(InboxActivity.class).setup();
		assertNoRatePrompt();

		Preferences settings = openSettings(inbox);
		// From settings the rate screen opens again even with dontshowagain set.
		tap(settings, "rateorcomment");
		rate = startedActivity(RateActivity.class);
		click(rate.findViewById(R.id.buttonRate));
		// Rate opens the market page for the app's own package; Mail starts a SENDTO and closes
		// the rate screen.
		assertEquals("market://details?id=com.eldetor.pro.mms", Shadows.shadowOf(rate).getNextStartedActivity().getDataString());
		tap(settings, "rateorcomment");
		rate = startedActivity(RateActivity.class);
		click(rate.findViewById(R.id.buttonMail));
		assertEquals(Intent.ACTION_SENDTO, Shadows.shadowOf(rate).getNextStartedActivity().getAction());
		assertTrue(rate.isFinishing());
	}

	@Test
	public void updateCheckAndLicenceShowTheirMessages() throws Exception {
		Preferences settings = openSettings(register("44", "7700900506"));
		tap(settings, "update");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.updating_application)));
		// The update check answers in the background, so the test waits for the second toast.
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.No_New_Version)));
		tap(settings, "eula");
		// The licence dialog is expected to show eula.txt exactly as read in ISO-8859-1.
		String eula = new String(app.getAssets().open("eula.txt").readAllBytes(), "ISO-8859-1");
		assertEquals(eula, Shadows.shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void becomingTheDefaultSmsAppAndImportingStockMessages() throws Exception {
		// Seeds the stock providers with one MMS and one SMS; the SMS has a fixed date to check
		// how the import formats timestamps.
		stock("content://mms/inbox", "447700900598", "stock mms");
		ContentValues dated = new ContentValues();
		dated.put("address", "447700900597");
		dated.put("body", "stock sms");
		dated.put("date", 1262347200000L);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), dated);
		Preferences settings = openSettings(register("44", "7700900507"));
		tap(settings, "makedefaultsms");
		Intent change = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
		// The default package is set before the result is delivered, so when the screen handles
		// RESULT_OK the app is already the default; makedefaultsms and receive_sms are then gone.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		Shadows.shadowOf(settings).receiveResult(change, Activity.RESULT_OK, null);
		assertNull(settings.findPreference("makedefaultsms"));
		assertNull(settings.findPreference("receive_sms"));

		tap(settings, "import");
		// Declining the import copies nothing, which is checked after idling.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		idle(500);
		assertFalse(stored("447700900598", "stock mms"));
		tap(settings, "import");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Accepting runs the import in the background; the Done. toast marks its end.
		waitFor(() -> ShadowToast.showedToast("Done."));
		assertTrue(stored("447700900598", "stock mms"));
		assertTrue(stored("447700900597", "stock sms"));
		// The imported timestamp is the stock date formatted as yyyy-MM-dd kk:mm:ss in the local
		// time zone, so the expected value comes from the same DateFormat call and not from a
		// fixed string.
		assertEquals(DateFormat.format("yyyy-MM-dd kk:mm:ss", 1262347200000L).toString(), message("447700900597", "stock sms").getAsString("timestamp"));

		// a number stored with its plus is imported once, however often the import runs
		stock("content://sms/inbox", "+447700900596", "plus sms");
		// Each pass starts the stock SMS import, answers its dialog with the negative button and
		// waits for the progress dialog to close; two passes still leave one message.
		for (int pass = 0; pass < 2; pass++) {
			tap(settings, "ImportSMSFromStock");
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
			ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitFor(() -> !wait.isShowing());
		}
		// The message is found under the number without its plus.
		assertEquals(1, messages("447700900596").stream().filter(m -> "plus sms".equals(m.getAsString("msg"))).count());
	}

	@Test
	public void voipStatusAndCallPrefix() throws Exception {
		startService(); // as the Inbox starts it
		Preferences settings = openSettings(register("44", "7700900508"));
		Preference status = settings.findPreference("voip_status");
		waitFor(() -> "Registered".equals(String.valueOf(status.getSummary()))); // the SIP engine registers in real seconds
		assertEquals("Registered", status.getSummary().toString());
		stopService();

		PreferenceScreen prefixes = (PreferenceScreen) settings.findPreference("prefixscreen");
		// The default prefix is 00; saving 011 updates the summary at once.
		assertEquals(app.getString(R.string.used_prefix) + " 00", prefixes.findPreference("prefixcall").getSummary().toString());
		tap(prefixes, "prefixcall");
		((EditTextPreference) prefixes.findPreference("prefixcall")).getEditText().setText("011");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.used_prefix) + " 011", prefixes.findPreference("prefixcall").getSummary().toString());
	}

	@Test
	public void theBackgroundPictureShowsBehindTheChatUntilRemoved() throws Exception {
		Preferences settings = openSettings(register("44", "7700900510"));
		// Set before the provider is registered, because query returns this path for id 5.
		MediaAndApn.picture = picture("beach");
		Robolectric.setupContentProvider(MediaAndApn.class, "media");
		tap(settings, "backgroundimage");
		Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked URI resolves through MediaAndApn to the file, and the chat then has a bitmap
		// background; after clearing, it falls back to a colour.
		Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		assertTrue(conversation("447700900511").findViewById(R.id.HoudiniMms).getBackground() instanceof BitmapDrawable);
		tap(settings, "clearbackgroundimage");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(conversation("447700900511").findViewById(R.id.HoudiniMms).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void theCurrentApnIsCompletedFromTheProviderList() throws Exception {
		// Registered before settings open, so the provider screen can read the current APN.
		Robolectric.setupContentProvider(MediaAndApn.class, "telephony");
		Preferences settings = openSettings(register("44", "7700900509"));
		tap((PreferenceScreen) settings.findPreference("cellgroup"), "select_provider_new");
		SelectProviderActivity select = startedActivity(SelectProviderActivity.class);
		// With a current APN available, the screen starts in automatic mode and lists one matching
		// provider.
		assertTrue(((RadioButton) select.findViewById(R.id.radioAutomaticAPN)).isChecked());
		ListView list = select.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The stored value keeps the APN's server, proxy and port, adds two mms fields from the
		// matching list entry and ends with Automatic.
		assertEquals("http://mmsc.example.net:8002/|192.0.2.10|9201|mms|mms|Automatic", PreferenceManager.getDefaultSharedPreferences(app).getString("mmsurl", ""));
	}
}
