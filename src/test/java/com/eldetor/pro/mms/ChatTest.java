package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** One-to-one conversation (issue 9). */
@Config(shadows = ChatTest.SmsShadow.class)
public class ChatTest extends AppTest {

	/** The phone's SMS service, which Robolectric lacks for divideMessage: a part per 160 characters. */
	@Implements(SmsManager.class)
	public static class SmsShadow extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<>();
			for (int i = 0; i < text.length(); i += 160) parts.add(text.substring(i, Math.min(text.length(), i + 160)));
			return parts;
		}
	}

	/** Calls a web method of the server stand-in; returns the value of its "d". */
	static Object call(AppTest test, String name, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) request.put((String) keyValues[i], keyValues[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(test.server.getBaseUrl() + "/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(request.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).get("d");
	}

	/** Makes the other side of a conversation an account on the server; returns its secret. */
	static String account(AppTest test, String number) throws Exception {
		call(test, "CreateValidateMdnRequest", "mdn", number, "meid", "other");
		call(test, "ValidateMdn", "mdn", number, "meid", "other", "code", test.server.activationText(number).substring(22, 28));
		return ((JSONObject) call(test, "Provision", "did", number, "deviceid", "other", "force", "false")).getString("secret");
	}

	static JSONArray received(AppTest test, String number, String secret) throws Exception {
		return ((JSONObject) call(test, "CheckMessage", "did", number, "secret", secret)).getJSONArray("messages");
	}

	/** Registers me, opens a new conversation from the Inbox's new-message button, types the recipient. */
	static HoudiniMmsActivity chat(AppTest test, String me, String other) throws Exception {
		InboxActivity inbox = test.register("44", me);
		Robolectric.buildService(NativeService.class).create(); // the service the Inbox starts
		click(inbox.findViewById(R.id.btnNewMessage));
		HoudiniMmsActivity chat = test.startedActivity(HoudiniMmsActivity.class);
		((EditText) chat.findViewById(R.id.autoCompleteTextViewRecipient)).setText(other);
		idle(1500);
		return chat;
	}

	static void type(HoudiniMmsActivity chat, String text) {
		((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
	}

	/** The message rows the conversation shows (without the "show more" row). */
	static String shown(HoudiniMmsActivity chat) {
		idle(500);
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ContentValues row = (ContentValues) adapter.getItem(i);
			if (row.getAsLong("rowid") > 0) rows.append(row.getAsString("msg")).append('|');
		}
		return rows.toString();
	}

	/** Chooses an item of the chat's attach menu. */
	static void attach(HoudiniMmsActivity chat, int item) {
		click(chat.findViewById(R.id.btnAttach));
		popup(item);
	}

	/** Chooses an item of the attach menu on show. */
	static void popup(int item) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		idle(100);
	}

	/** A small picture file, as the gallery or the camera leaves it. */
	static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	static String picture(String name) throws Exception {
		return picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg")).getPath();
	}

	/** Answers the activity the chat started for a result. */
	static Intent answer(Activity activity, Intent result) {
		Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		idle(100);
		return request;
	}

	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Holds the push-to-talk button for a moment, with the microphone giving silence at 8 kHz. */
	static void recordNote(HoudiniMmsActivity chat) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		click(chat.findViewById(R.id.btnSwitchP2tKeypad));
		View talk = chat.findViewById(R.id.btnP2T);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		waitFor(() -> HoudiniMmsActivity.isRecording);
		Thread.sleep(800);
		touch(talk, MotionEvent.ACTION_UP);
	}

	/** The list row of the n-th message (the "show more" row is 0). */
	static View row(HoudiniMmsActivity chat, int n) {
		ListView list = chat.findViewById(R.id.listView);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	/** Long-presses the n-th message and chooses an item of its menu. */
	static void longPress(HoudiniMmsActivity chat, int n, int title) {
		row(chat, n).performLongClick();
		idle(100);
		choose(chat, title);
	}

	/** Chooses an item of the context menu on show. */
	static void choose(Activity activity, int title) {
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getTitle().equals(activity.getString(title))) items.performItemClick(null, i, i);
		}
		idle(100);
	}

	/** The phone's contacts app holding one contact, Ann Lee, with a mobile number and a vCard. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1", "lookup"});
			if (!uri.getPath().startsWith("/phone_lookup")) cursor.addRow(new Object[] {"Ann Lee", "+44 7700 900999", "ann"});
			return cursor;
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			File card = new File(getContext().getCacheDir(), "ann.vcf");
			try (FileOutputStream out = new FileOutputStream(card)) {
				out.write("BEGIN:VCARD\nVERSION:2.1\nN:Lee;Ann\nFN:Ann Lee\nTEL;CELL:+447700900999\nEND:VCARD\n".getBytes());
			} catch (IOException e) {
				throw new FileNotFoundException();
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void typingANumberOpensItsConversation() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900101", "447700900102");
		type(chat, "first");
		click(chat.findViewById(R.id.btnSend));
		chat.finish();
		InboxActivity inbox = (InboxActivity) InboxActivity.instance;
		click(inbox.findViewById(R.id.btnNewMessage));
		HoudiniMmsActivity again = startedActivity(HoudiniMmsActivity.class);
		assertEquals("", shown(again));
		((EditText) again.findViewById(R.id.autoCompleteTextViewRecipient)).setText("447700900102");
		waitFor(() -> shown(again).contains("first|"));
		assertEquals("447700900102", again.getRecipientNumber());
		// or picks one from the phone's contacts
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(again.findViewById(R.id.btnRecipient));
		assertEquals(Intent.ACTION_PICK, answer(again, new Intent().setData(Uri.parse("content://com.android.contacts/data/1"))).getAction());
		assertEquals("447700900999", again.getRecipientNumber());
		assertEquals("Ann Lee", ((TextView) again.findViewById(R.id.textViewRecipient)).getText().toString());
	}

	@Test
	public void sendsATextOnline() throws Exception {
		String secret = account(this, "447700900202");
		HoudiniMmsActivity chat = chat(this, "7700900201", "447700900202");
		type(chat, "hello there");
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> received(this, "447700900202", secret).length() == 1);
		assertEquals("hello there", received(this, "447700900202", secret).getJSONObject(0).getString("message"));
		assertEquals("hello there|", shown(chat));
		assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
	}

	@Test
	public void sendsATextBySmsWithTheCellSendMethod() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sendmethod", "nosoap").commit();
		NativeService.loadSettings(app);
		HoudiniMmsActivity chat = chat(this, "7700900301", "447700900302");
		type(chat, "by sms");
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("+447700900302", Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("by sms", Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("by sms|", shown(chat));
	}

	@Test
	public void anOfflineRecipientIsAskedAboutFirst() throws Exception {
		String secret = account(this, "447700900402");
		HoudiniMmsActivity chat = chat(this, "7700900401", "447700900402");
		// what the presence poll shows for someone last seen three days ago
		((TextView) chat.findViewById(R.id.textViewTyping)).setText("last seen 3 " + chat.getString(R.string.days));
		chat.typingSeconds = 72;
		type(chat, "are you there");
		click(chat.findViewById(R.id.btnSend));
		assertEquals(chat.getString(R.string.user_offline), Shadows.shadowOf(dialog()).getTitle());
		assertEquals("", shown(chat));
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> received(this, "447700900402", secret).length() == 1);
		assertEquals("are you there|", shown(chat));
	}

	@Test
	public void sendOverCellGoesBySms() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900501", "447700900502");
		type(chat, "over cell");
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSendOverCell);
		waitFor(() -> Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("over cell", Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("over cell|", shown(chat));
	}

	@Test
	public void unsendableMessagesAreRefused() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900601", "447700900602");
		click(chat.findViewById(R.id.btnSend));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSendOverCell);
		assertEquals(chat.getString(R.string.Nothing_to_send), ShadowToast.getTextOfLatestToast());
		File big = new File(app.getExternalFilesDir(null), "big.mp3");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(10485761L);
		}
		attach(chat, R.id.itemMusic);
		answer(chat, new Intent().setData(Uri.fromFile(big)));
		click(chat.findViewById(R.id.btnSend));
		assertEquals(chat.getString(R.string.too_large_attachment), ShadowToast.getTextOfLatestToast());
		click(chat.findViewById(R.id.btnClear));
		((EditText) chat.findViewById(R.id.autoCompleteTextViewRecipient)).setText("447700900601");
		idle(1500);
		type(chat, "to me");
		click(chat.findViewById(R.id.btnSend));
		assertEquals(chat.getString(R.string.dont_chat_with_yourself), ShadowToast.getTextOfLatestToast());
		assertEquals("", shown(chat));
	}

	@Test
	public void presenceAndTypingReachTheOtherSide() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900611", "447700900612");
		// no account behind the number: the presence poll offers an invite
		TextView status = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> status.getText().toString().contains(chat.getString(R.string.click_to_invite)));
		type(chat, "typing");
		waitFor(() -> Integer.valueOf(0).equals(call(this, "GetLastSeen", "did", "447700900611")));
	}

	@Test
	public void dotCommandsRunInsteadOfSending() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900701", "447700900702");
		type(chat, ".log");
		click(chat.findViewById(R.id.btnSend));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("uselog", false));
		type(chat, ".bdc");
		click(chat.findViewById(R.id.btnSend));
		Intent service;
		while ((service = Shadows.shadowOf(app).getNextStartedService()).getComponent() == null
				|| !service.getComponent().getClassName().equals(ActiveCallButton.class.getName()));
		type(chat, ".wizardme");
		click(chat.findViewById(R.id.btnSend));
		assertNotNull(startedActivity(SplashBActivity.class));
		type(chat, ".ussd");
		click(chat.findViewById(R.id.btnSend));
		assertEquals(Intent.ACTION_CALL, Shadows.shadowOf(app).getNextStartedActivity().getAction());
		type(chat, ".invite");
		click(chat.findViewById(R.id.btnSend));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, Shadows.shadowOf(notifications).size());
		assertEquals("", shown(chat));
	}

	@Test
	public void attachesPhotosFromTheGallery() throws Exception {
		String secret = account(this, "447700900802");
		HoudiniMmsActivity chat = chat(this, "7700900801", "447700900802");
		attach(chat, R.id.itemGallery);
		Intent gallery = answer(chat, new Intent().putExtra("all_path", new String[] {picture("a"), picture("b")}));
		assertEquals("luminous.ACTION_MULTIPLE_PICK", gallery.getAction());
		assertEquals(2, chat.attachments.size());
		type(chat, "two pictures");
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> received(this, "447700900802", secret).length() == 2);
		JSONArray got = received(this, "447700900802", secret);
		assertTrue(got.getJSONObject(0).getString("filename").endsWith(".jpg"));
		assertTrue(got.getJSONObject(1).getString("filename").endsWith(".jpg"));
		assertEquals("two pictures", got.getJSONObject(0).getString("message") + got.getJSONObject(1).getString("message"));
		assertEquals("|two pictures|", shown(chat));
	}

	@Test
	public void galleryPicksStopAtFiveAttachments() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900811", "447700900812");
		attach(chat, R.id.itemGallery);
		String p = picture("p");
		answer(chat, new Intent().putExtra("all_path", new String[] {p, p, p, p, p, p}));
		assertEquals(5, chat.attachments.size());
		assertEquals(chat.getString(R.string.too_many_attachments), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsAPhotoFromTheCamera() throws Exception {
		String secret = account(this, "447700900822");
		HoudiniMmsActivity chat = chat(this, "7700900821", "447700900822");
		attach(chat, R.id.itemCamera);
		Intent camera = Shadows.shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(chat, new Intent());
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> received(this, "447700900822", secret).length() == 1);
		assertTrue(received(this, "447700900822", secret).getJSONObject(0).getString("filename").endsWith("_inchatcamera.jpg"));
	}

	@Test
	public void attachesAudioAndVideo() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900831", "447700900832");
		File song = new File(app.getExternalFilesDir(null), "song.mp3");
		File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
		new FileOutputStream(song).close();
		new FileOutputStream(clip).close();
		attach(chat, R.id.itemMusic);
		assertEquals("audio/*", answer(chat, new Intent().setData(Uri.fromFile(song))).getType());
		attach(chat, R.id.itemVideo);
		assertEquals("video/*", answer(chat, new Intent().setData(Uri.fromFile(clip))).getType());
		assertEquals(song.getPath(), ((ContentValues) chat.attachments.get(0)).getAsString("attachpath"));
		assertEquals(2, (int) ((ContentValues) chat.attachments.get(0)).getAsInteger("attachtype"));
		assertEquals(clip.getPath(), ((ContentValues) chat.attachments.get(1)).getAsString("attachpath"));
		assertEquals(1, (int) ((ContentValues) chat.attachments.get(1)).getAsInteger("attachtype"));
	}

	@Test
	public void sharesMyLocation() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900841", "447700900842");
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		Shadows.shadowOf(lm).simulateLocation(here);
		attach(chat, R.id.itemLocation);
		assertEquals(5, chat.attachmentType);
		assertTrue(chat.attachmentPath.endsWith("My_Location.vlo"));
		assertEquals("http://maps.google.com/maps?q=51.5,-0.125", new String(Files.readAllBytes(new File(chat.attachmentPath).toPath())));
	}

	@Test
	public void recordsAndSendsAVoiceNote() throws Exception {
		String secret = account(this, "447700900852");
		HoudiniMmsActivity chat = chat(this, "7700900851", "447700900852");
		recordNote(chat);
		waitFor(() -> received(this, "447700900852", secret).length() == 1);
		assertTrue(received(this, "447700900852", secret).getJSONObject(0).getString("message").startsWith("Walkie-Talkie ("));
		assertTrue(shown(chat).startsWith("Walkie-Talkie ("));
		idle(1000);
		View talk = chat.findViewById(R.id.btnP2T);
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertTrue(ShadowToast.showedToast(chat.getString(R.string.voice_note_is_too_short)));
	}

	@Test
	public void sharesAContactAsVcard() throws Exception {
		String secret = account(this, "447700900862");
		HoudiniMmsActivity chat = chat(this, "7700900861", "447700900862");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		attach(chat, R.id.itemContact);
		answer(chat, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		assertEquals(4, chat.attachmentType);
		assertTrue(chat.attachmentPath.endsWith("Ann_Lee.vcf"));
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> received(this, "447700900862", secret).length() == 1);
		assertEquals("Ann_Lee.vcf", received(this, "447700900862", secret).getJSONObject(0).getString("filename"));
	}

	@Test
	public void playsAVoiceNoteAndOpensAPicture() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900871", "447700900872");
		recordNote(chat);
		waitFor(() -> shown(chat).startsWith("Walkie-Talkie ("));
		attach(chat, R.id.itemGallery);
		String picture = picture("seen");
		answer(chat, new Intent().putExtra("all_path", new String[] {picture}));
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> shown(chat).endsWith("||"));
		ListView list = chat.findViewById(R.id.listView);
		ContentValues note = (ContentValues) list.getAdapter().getItem(1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAsString("attachment_path")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(row(chat, 1).findViewById(R.id.btnPlayVoiceNote));
		assertTrue(HoudiniMmsActivity.mediaPlayer.isPlaying());
		list.performItemClick(row(chat, 2), 2, 0);
		Intent preview = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(picture, preview.getStringExtra("attachment_path"));
	}

	@Test
	public void longPressActionsOnAMessage() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900881", "447700900882");
		type(chat, "keep this");
		click(chat.findViewById(R.id.btnSend));
		type(chat, "drop this");
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> shown(chat).equals("keep this|drop this|"));
		longPress(chat, 1, R.string.copy_message_text);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("keep this", clipboard.getText().toString());
		longPress(chat, 1, R.string.share_message_text);
		Intent share = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("keep this"));
		longPress(chat, 1, R.string.forward);
		Intent forward = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(HoudiniMmsManyActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("keep this", forward.getStringExtra("msg"));
		longPress(chat, 1, R.string.forward_to_group);
		Intent group = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(SelectGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("keep this", group.getStringExtra("msg"));
		longPress(chat, 2, R.string.delete);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(chat).equals("keep this|"));
		longPress(chat, 1, R.string.resend);
		waitFor(() -> shown(chat).equals("keep this|keep this|"));
	}

	@Test
	public void selectsSeveralMessagesAndDeletesThem() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900891", "447700900892");
		for (String text : new String[] {"one", "two", "three"}) {
			type(chat, text);
			click(chat.findViewById(R.id.btnSend));
		}
		waitFor(() -> shown(chat).equals("one|two|three|"));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSelectMessages);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.headerCheckLayout).getVisibility());
		((CheckBox) row(chat, 1).findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) row(chat, 3).findViewById(R.id.checkBox)).setChecked(true);
		click(chat.findViewById(R.id.deleteSelected));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(chat).equals("two|"));
		chat.refreshMessages();
		assertEquals("two|", shown(chat));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.headerLayout).getVisibility());
	}

	@Test
	public void emailsTheConversation() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900901", "447700900902");
		type(chat, "for the record");
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> shown(chat).equals("for the record|"));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemEmailAll);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		Intent email = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("for the record"));
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("447700900902"));
	}

	@Test
	public void emojiPanelInsertsAndRemembersEmoji() throws Exception {
		HoudiniMmsActivity chat = chat(this, "7700900911", "447700900912");
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		assertTrue(chat.isEmojiShown());
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.emojilayout)).getChildAt(0);
		int first = grid.getAdapter().getCount();
		grid.performItemClick(null, 5, 0);
		String emoji = ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString();
		assertEquals("\ud83d\ude09", emoji);
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		assertTrue(!chat.isEmojiShown());
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		grid = (GridView) ((ViewGroup) chat.findViewById(R.id.emojilayout)).getChildAt(0);
		assertEquals(first + 1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("\ud83d\ude09\ud83d\ude09", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
	}
}
