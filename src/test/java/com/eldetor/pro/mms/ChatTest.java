/*
 * Drives the one-to-one conversation screen through typing, sending, attachments, voice notes and
 * per-message actions. Most tests open a chat with the AppTest chat helper and act on its views,
 * menu or activity results. They then check what the app's server holds for the recipient through
 * pending, what went out by SMS through the shadow SmsManager, and what the list shows through
 * shown, which joins row texts with |. The static helpers here feed AudioRecord from a paced
 * source and hold the push-to-talk button, lay out the list so a message's row can be found by
 * position, and pick items from a message's long-press menu.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONArray;
import com.lamerman.FileDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** One-to-one conversation. */
public class ChatTest extends AppTest {

	static void touch(View view, int action) {
		// The event sits at (10, 10) inside the view, with zero down and event times; each call
		// sends one action, so a press needs ACTION_DOWN and then ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Holds the push-to-talk button for a moment, with the microphone giving silence at 8 kHz. */
	static void recordNote(HoudiniMmsActivity chat) throws Exception {
		// Each read sleeps size/16 milliseconds, pacing data at 16 bytes per millisecond, so a
		// 1600-byte read takes 100 ms; an interrupt ends the read with 0 bytes.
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
		// The switch swaps the keyboard for the push-to-talk button, which must be visible before
		// it is pressed.
		click(chat.findViewById(R.id.btnSwitchP2tKeypad));
		View talk = chat.findViewById(R.id.btnP2T);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		// Waits until recording has really started, then holds 800 ms before release, so the note
		// is not refused as too short the way an instant press is.
		waitFor(() -> HoudiniMmsActivity.isRecording);
		Thread.sleep(800);
		touch(talk, MotionEvent.ACTION_UP);
	}

	/** The list row of the n-th message (the "show more" row is 0). */
	static View row(HoudiniMmsActivity chat, int n) {
		ListView list = chat.findViewById(R.id.listView);
		// Laying the list out at 480 by 2000 creates its child views, which getChildAt needs;
		// children count from the first visible position.
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	/** Long-presses the n-th message and chooses an item of its menu. */
	static void longPress(HoudiniMmsActivity chat, int n, int title) {
		// idle lets the context menu appear before choose picks the item by its title resource.
		row(chat, n).performLongClick();
		idle(100);
		choose(title);
	}

	@Test
	public void typingANumberOpensItsConversation() throws Exception {
		HoudiniMmsActivity chat = chat("7700900101", "447700900102");
		send(chat, "first");
		// Finishing the chat goes back to the inbox, whose new-message button opens an empty
		// conversation.
		chat.finish();
		InboxActivity inbox = (InboxActivity) InboxActivity.instance;
		click(inbox.findViewById(R.id.btnNewMessage));
		HoudiniMmsActivity again = startedActivity(HoudiniMmsActivity.class);
		assertEquals("", shown(again));
		((EditText) again.findViewById(R.id.autoCompleteTextViewRecipient)).setText("447700900102");
		// Typing a number that has history loads its conversation, shown by the earlier message.
		waitFor(() -> shown(again).contains("first|"));
		assertEquals("447700900102", again.getRecipientNumber());
		// or picks one from the phone's contacts
		AddressBook.add("Ann Lee", "+44 7700 900999");
		click(again.findViewById(R.id.btnRecipient));
		assertEquals(Intent.ACTION_PICK, answer(again, new Intent().setData(Uri.parse("content://com.android.contacts/data/1"))).getAction());
		assertEquals("447700900999", again.getRecipientNumber());
		assertEquals("Ann Lee", ((TextView) again.findViewById(R.id.textViewRecipient)).getText().toString());
	}

	@Test
	public void sendsATextOnline() throws Exception {
		String secret = account("447700900202");
		HoudiniMmsActivity chat = chat("7700900201", "447700900202");
		send(chat, "hello there");
		// pending asks the server, with the account's secret, for messages waiting for that
		// number; exactly one entry means the text went once.
		waitFor(() -> pending("447700900202", secret).length() == 1);
		assertEquals("hello there", pending("447700900202", secret).getJSONObject(0).getString("message"));
		assertEquals("hello there|", shown(chat));
		// The input box is emptied after a send.
		assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
	}

	@Test
	public void sendsATextBySmsWithTheCellSendMethod() throws Exception {
		// With the nosoap method the text goes out as an SMS to +447700900302, the full number
		// with a plus.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sendmethod", "nosoap").commit();
		NativeService.loadSettings(app);
		HoudiniMmsActivity chat = chat("7700900301", "447700900302");
		send(chat, "by sms");
		ShadowSmsManager.TextSmsParams sms = sentSms("by sms");
		assertEquals("+447700900302", sms.getDestinationAddress());
		assertEquals("by sms", sms.getText());
		assertEquals("by sms|", shown(chat));
	}

	@Test
	public void anOfflineRecipientIsAskedAboutFirst() throws Exception {
		String secret = account("447700900402");
		HoudiniMmsActivity chat = chat("7700900401", "447700900402");
		TextView status = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> !status.getText().toString().equals(chat.getString(R.string.please_wait))); // the first presence poll
		// what the presence poll shows for someone last seen three days ago
		status.setText("last seen 3 " + chat.getString(R.string.days));
		// With this status text and typingSeconds at 72, send shows the user_offline dialog
		// instead of sending; nothing is listed until the neutral button sends it.
		chat.typingSeconds = 72;
		send(chat, "are you there");
		assertEquals(chat.getString(R.string.user_offline), Shadows.shadowOf(dialog()).getTitle());
		assertEquals("", shown(chat));
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> pending("447700900402", secret).length() == 1);
		assertEquals("are you there|", shown(chat));
	}

	@Test
	public void sendOverCellGoesBySms() throws Exception {
		HoudiniMmsActivity chat = chat("7700900501", "447700900502");
		type(chat, "over cell");
		// The menu item sends the typed text by SMS, and the list shows it like any sent message.
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSendOverCell);
		assertEquals("over cell", sentSms("over cell").getText());
		assertEquals("over cell|", shown(chat));
	}

	@Test
	public void unsendableMessagesAreRefused() throws Exception {
		HoudiniMmsActivity chat = chat("7700900601", "447700900602");
		// An empty send does nothing, and the send-over-cell item reports Nothing_to_send.
		click(chat.findViewById(R.id.btnSend));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSendOverCell);
		assertEquals(chat.getString(R.string.Nothing_to_send), ShadowToast.getTextOfLatestToast());
		File big = new File(app.getExternalFilesDir(null), "big.mp3");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 10485761 bytes is one byte over 10 × 1024 × 1024, and the attached file is refused
			// with too_large_attachment.
			file.setLength(10485761L);
		}
		attach(chat, R.id.itemMusic);
		answer(chat, new Intent().setData(Uri.fromFile(big)));
		click(chat.findViewById(R.id.btnSend));
		assertEquals(chat.getString(R.string.too_large_attachment), ShadowToast.getTextOfLatestToast());
		// Clearing drops the attachment; the recipient is then set to the own number, and
		// idle(1500) gives the lookup time before the send is tried.
		click(chat.findViewById(R.id.btnClear));
		((EditText) chat.findViewById(R.id.autoCompleteTextViewRecipient)).setText("447700900601");
		waitFor(() -> "447700900601".equals(chat.getRecipientNumber()));
		idle(1500);
		send(chat, "to me");
		assertEquals(chat.getString(R.string.dont_chat_with_yourself), ShadowToast.getTextOfLatestToast());
		assertEquals("", shown(chat));
	}

	@Test
	public void presenceAndTypingReachTheOtherSide() throws Exception {
		HoudiniMmsActivity chat = chat("7700900611", "447700900612");
		// no account behind the number: the presence poll offers an invite
		TextView status = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> status.getText().toString().contains(chat.getString(R.string.click_to_invite)));
		type(chat, "typing");
		// Typing reaches the server: the test waits until its GetLastSeen answer for the own
		// number is 0.
		waitFor(() -> Integer.valueOf(0).equals(post("GetLastSeen", "did", "447700900611")));
	}

	@Test
	public void dotCommandsRunInsteadOfSending() throws Exception {
		HoudiniMmsActivity chat = chat("7700900701", "447700900702");
		// .log turns on the uselog preference instead of sending anything.
		send(chat, ".log");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("uselog", false));
		send(chat, ".bdc");
		Intent service;
		// Steps through started services, skipping those without a component, until it meets the
		// ActiveCallButton service that .bdc starts.
		while ((service = Shadows.shadowOf(app).getNextStartedService()).getComponent() == null
				|| !service.getComponent().getClassName().equals(ActiveCallButton.class.getName()));
		// Then .wizardme opens SplashBActivity, .ussd starts ACTION_CALL and .invite posts one
		// notification; none of the commands is shown as a message.
		send(chat, ".wizardme");
		assertNotNull(startedActivity(SplashBActivity.class));
		send(chat, ".ussd");
		assertEquals(Intent.ACTION_CALL, Shadows.shadowOf(app).getNextStartedActivity().getAction());
		send(chat, ".invite");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, Shadows.shadowOf(notifications).size());
		assertEquals("", shown(chat));
	}

	@Test
	public void attachesPhotosFromTheGallery() throws Exception {
		String secret = account("447700900802");
		HoudiniMmsActivity chat = chat("7700900801", "447700900802");
		attach(chat, R.id.itemGallery);
		// The gallery is started with luminous.ACTION_MULTIPLE_PICK and answers with the paths in
		// all_path; each path becomes one attachment.
		Intent gallery = answer(chat, new Intent().putExtra("all_path", new String[] {picture("a"), picture("b")}));
		assertEquals("luminous.ACTION_MULTIPLE_PICK", gallery.getAction());
		assertEquals(2, chat.attachments.size());
		send(chat, "two pictures");
		// Each picture goes as its own server message and the two texts together make up the typed
		// text; the list shows an empty row, then the text row.
		waitFor(() -> pending("447700900802", secret).length() == 2);
		JSONArray got = pending("447700900802", secret);
		assertTrue(got.getJSONObject(0).getString("filename").endsWith(".jpg"));
		assertTrue(got.getJSONObject(1).getString("filename").endsWith(".jpg"));
		assertEquals("two pictures", got.getJSONObject(0).getString("message") + got.getJSONObject(1).getString("message"));
		assertEquals("|two pictures|", shown(chat));
	}

	@Test
	public void aPictureClearedWithXIsNotSent() throws Exception {
		String secret = account("447700900922");
		HoudiniMmsActivity chat = chat("7700900921", "447700900922");
		attach(chat, R.id.itemGallery);
		answer(chat, new Intent().putExtra("all_path", new String[] {picture("dropped")}));
		// btnClear drops the attachment, so the next send carries an empty filename.
		click(chat.findViewById(R.id.btnClear));
		send(chat, "just text");
		waitFor(() -> pending("447700900922", secret).length() == 1);
		assertEquals("just text", pending("447700900922", secret).getJSONObject(0).getString("message"));
		assertEquals("", pending("447700900922", secret).getJSONObject(0).getString("filename"));
	}

	@Test
	public void savesAReceivedPictureToAChosenFolder() throws Exception {
		String secret = account("447700900932");
		HoudiniMmsActivity chat = chat("7700900931", "447700900932");
		byte[] data = Files.readAllBytes(new File(picture("sent")).toPath());
		// sendFile puts a picture on the server from the other account and push makes the app
		// fetch it; the row is complete once the stored file is as long as the data.
		sendFile("447700900932", secret, "447700900931", "pic.jpg", data, "");
		push();
		waitFor(() -> message("447700900932", "") != null && new File(message("447700900932", "").getAsString("attachment_path")).length() == data.length);
		// An attachment row with no text shows as "|".
		waitFor(() -> shown(chat).equals("|"));
		longPress(chat, 1, R.string.save_attachment);
		Intent request = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		FileDialog folders = Robolectric.buildActivity(FileDialog.class, request).setup().get();
		ViewGroup dialog = (ViewGroup) ((ViewGroup) folders.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) dialog.getChildAt(2);
		// up to the root, then down into the folder
		File folder = app.getExternalFilesDir("saved");
		while ("..".equals(list.getAdapter().getItem(0))) list.performItemClick(null, 0, 0);
		// The folder's absolute path, without its leading slash, is split into names; each is
		// found in the list and clicked in turn.
		for (String step : folder.getPath().substring(1).split("/")) {
			int i = 0;
			while (!step.equals(list.getAdapter().getItem(i))) i++;
			list.performItemClick(null, i, 0);
		}
		// The dialog's second child is its select button; Robolectric does not route results
		// between separately built activities, so the FileDialog's result is passed to the chat by
		// hand.
		click(dialog.getChildAt(1));
		Shadows.shadowOf(chat).receiveResult(request, Shadows.shadowOf(folders).getResultCode(), Shadows.shadowOf(folders).getResultIntent());
		assertEquals(chat.getString(R.string.attachment_saved_to), ShadowToast.getTextOfLatestToast());
		// The saved file is named by the request's FILE_NAME extra and holds the received bytes.
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File(folder, request.getStringExtra("FILE_NAME")).toPath())));
	}

	@Test
	public void galleryPicksStopAtFiveAttachments() throws Exception {
		HoudiniMmsActivity chat = chat("7700900811", "447700900812");
		attach(chat, R.id.itemGallery);
		String p = picture("p");
		// Six paths are picked, but only five are kept, and the too_many_attachments toast shows.
		answer(chat, new Intent().putExtra("all_path", new String[] {p, p, p, p, p, p}));
		assertEquals(5, chat.attachments.size());
		assertEquals(chat.getString(R.string.too_many_attachments), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsAPhotoFromTheCamera() throws Exception {
		String secret = account("447700900822");
		HoudiniMmsActivity chat = chat("7700900821", "447700900822");
		attach(chat, R.id.itemCamera);
		Intent camera = Shadows.shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the photo to the EXTRA_OUTPUT path the chat gave the camera, then
		// answers with an empty result.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(chat, new Intent());
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> pending("447700900822", secret).length() == 1);
		// A camera photo's filename ends in _inchatcamera.jpg.
		assertTrue(pending("447700900822", secret).getJSONObject(0).getString("filename").endsWith("_inchatcamera.jpg"));
	}

	@Test
	public void attachesAudioAndVideo() throws Exception {
		HoudiniMmsActivity chat = chat("7700900831", "447700900832");
		File song = new File(app.getExternalFilesDir(null), "song.mp3");
		File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
		new FileOutputStream(song).close();
		new FileOutputStream(clip).close();
		attach(chat, R.id.itemMusic);
		// answer returns the intent the chat had started, whose type shows whether the picker
		// asked for audio or video.
		assertEquals("audio/*", answer(chat, new Intent().setData(Uri.fromFile(song))).getType());
		attach(chat, R.id.itemVideo);
		assertEquals("video/*", answer(chat, new Intent().setData(Uri.fromFile(clip))).getType());
		// Attachments keep pick order, with attachtype 2 for the audio file and 1 for the video.
		assertEquals(song.getPath(), ((ContentValues) chat.attachments.get(0)).getAsString("attachpath"));
		assertEquals(2, (int) ((ContentValues) chat.attachments.get(0)).getAsInteger("attachtype"));
		assertEquals(clip.getPath(), ((ContentValues) chat.attachments.get(1)).getAsString("attachpath"));
		assertEquals(1, (int) ((ContentValues) chat.attachments.get(1)).getAsInteger("attachtype"));
	}

	@Test
	public void sharesMyLocation() throws Exception {
		HoudiniMmsActivity chat = chat("7700900841", "447700900842");
		// The permission is granted, and the GPS provider is enabled and given a fix, before the
		// location item is chosen.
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
		// The attachment, type 5, is a My_Location.vlo file holding a maps link with the fix's
		// latitude and longitude.
		assertEquals("http://maps.google.com/maps?q=51.5,-0.125", new String(Files.readAllBytes(new File(chat.attachmentPath).toPath())));
	}

	@Test
	public void recordsAndSendsAVoiceNote() throws Exception {
		String secret = account("447700900852");
		HoudiniMmsActivity chat = chat("7700900851", "447700900852");
		recordNote(chat);
		waitFor(() -> pending("447700900852", secret).length() == 1);
		// The note goes as one message whose text starts with "Walkie-Talkie (" and whose file,
		// fetched from attachmentUrl, is checked for an MP3 start.
		assertTrue(pending("447700900852", secret).getJSONObject(0).getString("message").startsWith("Walkie-Talkie ("));
		byte[] mp3 = new URL(pending("447700900852", secret).getJSONObject(0).getString("attachmentUrl")).openStream().readAllBytes();
		assertTrue(mp3[0] == (byte) 0xFF && (mp3[1] & 0xE0) == 0xE0 || new String(mp3, 0, 3).equals("ID3")); // an MP3 frame or tag
		assertTrue(shown(chat).startsWith("Walkie-Talkie ("));
		Thread.sleep(1000); // the recorder takes no new note within a second of the last
		idle(1000);
		View talk = chat.findViewById(R.id.btnP2T);
		// A press and release with no pause is refused as too short.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertTrue(ShadowToast.showedToast(chat.getString(R.string.voice_note_is_too_short)));
	}

	@Test
	public void sharesAContactAsVcard() throws Exception {
		String secret = account("447700900862");
		HoudiniMmsActivity chat = chat("7700900861", "447700900862");
		AddressBook.add("Ann Lee", "+44 7700 900999");
		attach(chat, R.id.itemContact);
		// The picked contact Ann Lee becomes the vcard attachment Ann_Lee.vcf, with the space
		// turned into an underscore and type 4.
		answer(chat, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		assertEquals(4, chat.attachmentType);
		assertTrue(chat.attachmentPath.endsWith("Ann_Lee.vcf"));
		click(chat.findViewById(R.id.btnSend));
		waitFor(() -> pending("447700900862", secret).length() == 1);
		assertEquals("Ann_Lee.vcf", pending("447700900862", secret).getJSONObject(0).getString("filename"));
	}

	@Test
	public void playsAVoiceNoteAndOpensAPicture() throws Exception {
		HoudiniMmsActivity chat = chat("7700900871", "447700900872");
		recordNote(chat);
		waitFor(() -> shown(chat).startsWith("Walkie-Talkie ("));
		attach(chat, R.id.itemGallery);
		String picture = picture("seen");
		answer(chat, new Intent().putExtra("all_path", new String[] {picture}));
		click(chat.findViewById(R.id.btnSend));
		// Row 1 is the voice note and row 2 is the picture, whose row has no text.
		waitFor(() -> shown(chat).endsWith("||"));
		ListView list = chat.findViewById(R.id.listView);
		ContentValues note = (ContentValues) list.getAdapter().getItem(1);
		// ShadowMediaPlayer needs media info for the note's path (3000 ms long, no preparation
		// delay) before the player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getAsString("attachment_path")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(row(chat, 1).findViewById(R.id.btnPlayVoiceNote));
		assertTrue(HoudiniMmsActivity.mediaPlayer.isPlaying());
		// Tapping the picture row opens PreviewActivity for a result, with the picture's path.
		list.performItemClick(row(chat, 2), 2, 0);
		Intent preview = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(picture, preview.getStringExtra("attachment_path"));
	}

	@Test
	public void longPressActionsOnAMessage() throws Exception {
		HoudiniMmsActivity chat = chat("7700900881", "447700900882");
		send(chat, "keep this");
		send(chat, "drop this");
		waitFor(() -> shown(chat).equals("keep this|drop this|"));
		// Copy puts the text on the clipboard; share starts a chooser whose EXTRA_INTENT carries
		// the text.
		longPress(chat, 1, R.string.copy_message_text);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("keep this", clipboard.getText().toString());
		longPress(chat, 1, R.string.share_message_text);
		Intent share = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("keep this"));
		// Forward opens HoudiniMmsManyActivity for a result and forward-to-group opens
		// SelectGroupActivity, both with the text in msg.
		longPress(chat, 1, R.string.forward);
		Intent forward = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(HoudiniMmsManyActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("keep this", forward.getStringExtra("msg"));
		longPress(chat, 1, R.string.forward_to_group);
		Intent group = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(SelectGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("keep this", group.getStringExtra("msg"));
		// Delete asks first and removes row 2; resend then adds a copy of row 1 at the end.
		longPress(chat, 2, R.string.delete);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(chat).equals("keep this|"));
		longPress(chat, 1, R.string.resend);
		waitFor(() -> shown(chat).equals("keep this|keep this|"));
	}

	@Test
	public void selectsSeveralMessagesAndDeletesThem() throws Exception {
		HoudiniMmsActivity chat = chat("7700900891", "447700900892");
		for (String text : new String[] {"one", "two", "three"}) {
			send(chat, text);
		}
		waitFor(() -> shown(chat).equals("one|two|three|"));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemSelectMessages);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.headerCheckLayout).getVisibility());
		((CheckBox) row(chat, 1).findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) row(chat, 3).findViewById(R.id.checkBox)).setChecked(true);
		// Rows 1 and 3 are checked, so deleting removes one and three and leaves two.
		click(chat.findViewById(R.id.deleteSelected));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(chat).equals("two|"));
		// Reloading from the database shows the deletion was stored, and the selection header has
		// given way to the normal one.
		chat.refreshMessages();
		assertEquals("two|", shown(chat));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.headerLayout).getVisibility());
	}

	@Test
	public void emailsTheConversation() throws Exception {
		HoudiniMmsActivity chat = chat("7700900901", "447700900902");
		send(chat, "for the record");
		waitFor(() -> shown(chat).equals("for the record|"));
		Shadows.shadowOf(chat).clickMenuItem(R.id.itemEmailAll);
		// The neutral button of the email dialog starts a chooser for an ACTION_SEND_MULTIPLE with
		// the conversation in the text and the number in the subject.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		Intent email = Shadows.shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("for the record"));
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("447700900902"));
	}

	@Test
	public void emojiPanelInsertsAndRemembersEmoji() throws Exception {
		HoudiniMmsActivity chat = chat("7700900911", "447700900912");
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		assertTrue(chat.isEmojiShown());
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.emojilayout)).getChildAt(0);
		// The grid's size is noted before any emoji has been used.
		int first = grid.getAdapter().getCount();
		// Position 5 inserts an emoji made of two chars, a surrogate pair.
		grid.performItemClick(null, 5, 0);
		String emoji = ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString();
		assertEquals("\ud83d\ude09", emoji);
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		assertTrue(!chat.isEmojiShown());
		click(chat.findViewById(R.id.btnSmiley));
		idle(200);
		grid = (GridView) ((ViewGroup) chat.findViewById(R.id.emojilayout)).getChildAt(0);
		// Reopening the panel adds the used emoji as one more cell at position 0, and clicking it
		// inserts the same emoji again.
		assertEquals(first + 1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("\ud83d\ude09\ud83d\ude09", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
		// a one-char emoji's picture covers only that char, not the text after it
		type(chat, "\u263a ok");
		Editable typed = ((EditText) chat.findViewById(R.id.editTextMessage)).getText();
		ImageSpan[] pictures = typed.getSpans(0, typed.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// Exactly one ImageSpan covers the first char and ends at 1; the space and "ok" stay plain
		// text.
		assertEquals(1, typed.getSpanEnd(pictures[0]));
	}
}
