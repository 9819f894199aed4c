package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.android.internal.telephony.ISms;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import standin.mmsc.MmscServer;
import standin.server.MessagingServer;

/**
 * Base of the app's tests: the messaging server and MMSC stand-ins on this machine, the app's
 * settings pointing at them, the phone's services Robolectric lacks, and helpers to drive screens
 * the way the user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MessagingServer server;
	protected MmscServer mmsc;
	protected Application app;
	/** The app's service while a test runs it (startService); destroyed after each test. */
	protected ServiceController<NativeService> service;

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new MessagingServer(0);
		server.start();
		mmsc = new MmscServer(0);
		mmsc.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", server.getBaseUrl())
				.putString("mmsurl", mmsc.getUrl()).commit();
		NativeService.loadSettings(app);
	}

	/**
	 * The phone: the radio's SMS service (SmsManager asks it for the subscription), an empty address
	 * book and an empty stock message store.
	 */
	@Before
	public void phoneServices() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		AddressBook.rows.clear();
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		StockMessages.rows.clear();
		for (String authority : new String[] { "sms", "mms", "mms-sms" }) Robolectric.setupContentProvider(StockMessages.class, authority);
	}

	@After
	public void stopStandIns() {
		stopService();
		server.stop();
		mmsc.stop();
	}

	/** Runs the main looper and lets worker threads work until the condition holds (30 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	protected static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds the activity the app started last, as the system would. */
	protected <T extends Activity> T startedActivity(Class<T> type) throws Exception {
		Intent next = null;
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next = i;
		}
		assertNotNull(type.getSimpleName() + " was not started", next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Answers (OK) the activity a screen started last for a result; returns that request. */
	protected static Intent answer(Activity screen, Intent result) {
		Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		idle(100);
		return request;
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a view (or a dialog button) and runs what the click posts. */
	protected static void click(android.view.View view) {
		view.performClick();
		idle(100);
	}

	protected static void clickDialog(int which) {
		click(dialog().getButton(which));
	}

	/** Chooses the item with that title (a string resource) in the context menu on show. */
	protected static void choose(int title) {
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()).equals(RuntimeEnvironment.getApplication().getString(title))) {
				Shadows.shadowOf(dialog()).clickOnItem(i);
				idle(100);
				return;
			}
		}
		fail("no menu item " + RuntimeEnvironment.getApplication().getString(title));
	}

	/** Accepts the licence on the first-run screen the launcher opened; returns that screen. */
	protected SplashAActivity acceptLicence() throws Exception {
		idle(500);
		SplashAActivity splash = startedActivity(SplashAActivity.class);
		idle(500);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		return splash;
	}

	/** Types the number in the wizard and confirms it; returns the activation text the server sends. */
	protected String requestCode(RegisterWizardActivity wizard, String countryCode, String number) throws Exception {
		((EditText) wizard.findViewById(R.id.editTextCountryCode)).setText(countryCode);
		((EditText) wizard.findViewById(R.id.editTextPhone)).setText(number);
		click(wizard.findViewById(R.id.buttonNext));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.activationText(countryCode + number) != null);
		return server.activationText(countryCode + number);
	}

	/**
	 * Registers the number through the first-run flow: the launcher, the licence, the wizard with
	 * the code the server sent. Returns the launcher.
	 */
	protected InboxActivity register(String countryCode, String number) throws Exception {
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		SplashAActivity splash = acceptLicence();
		RegisterWizardActivity wizard = startedActivity(RegisterWizardActivity.class);
		String text = requestCode(wizard, countryCode, number);
		((EditText) wizard.findViewById(R.id.editTextNumber)).setText(text.substring(22, 28));
		click(wizard.findViewById(R.id.buttonNext));
		waitFor(() -> wizard.isFinishing());
		Shadows.shadowOf(splash).receiveResult(Shadows.shadowOf(splash).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(wizard).getResultCode(), Shadows.shadowOf(wizard).getResultIntent());
		return inbox;
	}

	/** Runs the app's service, which the Inbox starts, as the system would; stopService ends it. */
	protected void startService() {
		service = Robolectric.buildService(NativeService.class).create();
	}

	protected void stopService() {
		if (service != null) service.destroy();
		service = null;
	}

	// The other side: a second user of the server stand-in

	/** Posts a web method to the server as another client would; returns the value of its "d". */
	protected Object post(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) request.put((String) keyValues[i], keyValues[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("d");
	}

	/** Makes a second user's account on the server, requested and validated as its phone would; returns its secret. */
	protected String account(String number) throws Exception {
		post("CreateValidateMdnRequest", "mdn", number, "meid", "dev-" + number);
		post("ValidateMdn", "mdn", number, "meid", "dev-" + number, "code", server.activationText(number).substring(22, 28));
		return ((JSONObject) post("Provision", "did", number, "deviceid", "dev-" + number, "force", false)).getString("secret");
	}

	/** The messages waiting on the server for an account. */
	protected JSONArray pending(String number, String secret) throws Exception {
		return ((JSONObject) post("CheckMessage", "did", number, "secret", secret)).getJSONArray("messages");
	}

	/** The push that tells the app messages are waiting, or with ("typing", number) that a user is typing (GCM stands outside). */
	protected static void push(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
	}

	/** The other user sends a file with a text, uploaded as its phone would. */
	protected void sendFile(String from, String secret, String to, String filename, byte[] data, String text) throws Exception {
		JSONObject slot = (JSONObject) post("GetUploadAttachmentUrl", "did", from, "secret", secret, "destination", to, "filename", filename, "internalid", "x1");
		HttpURLConnection put = (HttpURLConnection) new URL(slot.getString("url")).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(data);
		assertEquals(200, put.getResponseCode());
		post("SendMessage", "did", from, "secret", secret, "destination", to, "subject", "", "message", text,
				"attachment", "msg_attachment_uid:" + slot.getString("uid"), "filename", filename);
	}

	// Conversations

	/** Opens a new chat from the Inbox's new-message button and types the recipient. */
	protected static HoudiniMmsActivity openChat(InboxActivity inbox, String number) {
		click(inbox.findViewById(R.id.btnNewMessage));
		HoudiniMmsActivity chat = Robolectric.buildActivity(HoudiniMmsActivity.class,
				Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
		((EditText) chat.findViewById(R.id.autoCompleteTextViewRecipient)).setText(number);
		return chat;
	}

	/** Registers me, runs the service and opens a new chat with the other number, once the chat has looked it up. */
	protected HoudiniMmsActivity chat(String me, String other) throws Exception {
		InboxActivity inbox = register("44", me);
		startService();
		HoudiniMmsActivity chat = openChat(inbox, other);
		waitFor(() -> other.equals(chat.getRecipientNumber()));
		idle(1500);
		return chat;
	}

	/** Opens the conversation with a number, as a tap on its row in the Inbox does. */
	protected HoudiniMmsActivity conversation(String number) {
		return Robolectric.buildActivity(HoudiniMmsActivity.class, new Intent(app, HoudiniMmsActivity.class).putExtra("recipient", number)).setup().get();
	}

	/** Types the text in the message field of a chat (or of the screen to several recipients). */
	protected static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
	}

	/** Types the text and taps send. */
	protected static void send(Activity chat, String text) {
		type(chat, text);
		click(chat.findViewById(R.id.btnSend));
	}

	/** The message rows the conversation shows (without the "show more" row). */
	protected static String shown(HoudiniMmsActivity chat) {
		idle(500);
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ContentValues row = (ContentValues) adapter.getItem(i);
			if (row.getAsLong("rowid") > 0) rows.append(row.getAsString("msg")).append('|');
		}
		return rows.toString();
	}

	/** The text of a view in a list's shown row. */
	protected static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Chooses an item of the chat's attach menu. */
	protected static void attach(HoudiniMmsActivity chat, int item) {
		click(chat.findViewById(R.id.btnAttach));
		popup(item);
	}

	/** Chooses an item of the popup menu on show. */
	protected static void popup(int item) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		idle(100);
	}

	/** A small picture file, as the gallery or the camera leaves it. */
	protected static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	/** A picture in the app's external files, named name.jpg; returns its path. */
	protected String picture(String name) throws Exception {
		return picture(new File(app.getExternalFilesDir(null), name + ".jpg")).getPath();
	}

	/** The app's stored conversation with a number. */
	protected List<ContentValues> messages(String number) {
		return new MessageStore(app).loadConversation(app, number, 100);
	}

	/** The stored message with that text in the conversation with a number, or null. */
	protected ContentValues message(String number, String text) {
		for (ContentValues m : messages(number)) if (text.equals(m.getAsString("msg"))) return m;
		return null;
	}

	/** The SMS with that text, once the app has handed it to the radio. */
	protected static ShadowSmsManager.TextSmsParams sentSms(String text) throws Exception {
		ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null && text.equals(sms.getLastSentTextMessageParams().getText()));
		return sms.getLastSentTextMessageParams();
	}

	// Settings

	/** Opens the settings from the Inbox menu. */
	protected Preferences openSettings(InboxActivity inbox) throws Exception {
		Shadows.shadowOf(inbox).clickMenuItem(R.id.itemPreferences);
		return startedActivity(Preferences.class);
	}

	/** Taps the preference with the key on the (sub)screen that lists it. */
	protected static void tap(PreferenceScreen screen, String key) {
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
				idle(300);
				return;
			}
		}
		fail("no preference " + key);
	}

	protected static void tap(Preferences settings, String key) {
		tap(settings.getPreferenceScreen(), key);
	}

	// The phone's providers

	/** A provider of the phone's own data; a subclass answers the queries (and may take inserts). */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The phone's address book (the contacts provider): one row per number, found by id, by number
	 * (phone lookup, digits only) or by name (the app's "DISPLAY_NAME like ?"); a contact's vCard by
	 * its lookup key.
	 */
	public static class AddressBook extends PhoneProvider {
		static final List<Object[]> rows = new ArrayList<>();

		static Uri add(String name, String number) {
			int id = rows.size() + 1;
			rows.add(new Object[] { id, id, name, number, number, Phone.TYPE_MOBILE, String.valueOf(id) });
			return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "contact_id", "display_name", "data1", "number", "data2", "lookup" });
			String key = uri.getLastPathSegment();
			for (Object[] row : rows) {
				boolean byId = key.equals(String.valueOf(row[0])), byNumber = key.equals(String.valueOf(row[3]).replaceAll("[^0-9]", ""));
				if (args != null ? row[2].equals(args[0]) : selection != null ? selection.endsWith(" " + row[0]) : byId || byNumber
						|| !key.matches("[0-9]+")) cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			Object[] row = rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			File card = new File(getContext().getCacheDir(), row[6] + ".vcf");
			try (FileOutputStream out = new FileOutputStream(card)) {
				out.write(("BEGIN:VCARD\nVERSION:2.1\nFN:" + row[2] + "\nTEL;CELL:" + row[3] + "\nEND:VCARD\n").getBytes());
			} catch (IOException e) {
				throw new FileNotFoundException();
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
		}
	}

	/**
	 * The phone's stock message store (the SMS and MMS providers): SMS rows under content://sms
	 * (inbox type 1, sent type 2), all of them as content://mms-sms/conversations rows, MMS rows
	 * (ct_t multipart) with their text part under content://mms/part and their sender under
	 * content://mms/<id>/addr.
	 */
	public static class StockMessages extends PhoneProvider {
		static final List<ContentValues> rows = new ArrayList<>();
		static final String MULTIPART = "application/vnd.wap.multipart.related";
		static final String[] COLUMNS = { "_id", "thread_id", "address", "person", "body", "date", "type", "read", "ct_t" };

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put("_id", rows.size() + 1);
			row.put("thread_id", rows.size() + 1);
			row.put("type", uri.getPath().startsWith("/sent") ? 2 : 1);
			if (uri.getAuthority().equals("mms")) row.put("ct_t", MULTIPART);
			rows.add(row);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath(), authority = uri.getAuthority();
			boolean parts = path.startsWith("/part"), addresses = path.endsWith("/addr");
			MatrixCursor cursor = new MatrixCursor(parts ? new String[] { "_id", "ct", "text", "_data" } : addresses ? new String[] { "address" } : COLUMNS);
			for (ContentValues row : rows) {
				boolean mms = row.get("ct_t") != null, type1 = row.getAsInteger("type") == 1;
				String id = row.getAsString("_id");
				if (parts && ("mid=" + id).equals(selection)) cursor.addRow(new Object[] { id, "text/plain", row.get("body"), null });
				else if (addresses && path.equals("/" + id + "/addr")) cursor.addRow(new Object[] { row.get("address") });
				else if (!parts && !addresses && (authority.equals("mms-sms") || authority.equals("sms") && !mms
						&& (path.startsWith("/inbox") ? type1 : path.startsWith("/sent") ? !type1 : selection == null || selection.equals("_id = " + id)))) {
					Object[] values = new Object[COLUMNS.length];
					for (int i = 0; i < COLUMNS.length; i++) values[i] = row.get(COLUMNS[i]);
					cursor.addRow(values);
				}
			}
			return cursor;
		}
	}

	/** A message in the phone's stock store (box e.g. content://sms/inbox), put there as the stock messaging app would. */
	protected void stock(String box, String number, String text) {
		ContentValues message = new ContentValues();
		message.put("address", number);
		message.put("body", text);
		message.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse(box), message);
	}
}
