/*
 * Exercises chats carried by the messaging server the test runs. Each test registers its own
 * number, gives a second number an account with account(), and then plays that other user. It
 * calls the server with post(), reads that user's queue with pending() and nudges the app with
 * push(). The checks cover texts and attachments both ways, delivery status, presence and typing
 * lines, voice-note autoplay, forced update prompts, and the fallback to SMS or the carrier.
 * droppingLink adds a small local HTTP server that breaks off its first download.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Online messaging through the messaging server. */
public class OnlineMessagingTest extends AppTest {

	@Test
	public void textGoesToTheOtherUserAndTheReplyLandsInTheChat() throws Exception {
		InboxActivity inbox = register("44", "7700900201");
		String other = "447700900202";
		// The returned secret lets the test act as the other user on the server.
		String secret = account(other);
		HoudiniMmsActivity chat = openChat(inbox, other);
		send(chat, "hello online");
		// Polled because the send reaches the server after send returns.
		waitFor(() -> pending(other, secret).length() > 0);
		JSONObject got = pending(other, secret).getJSONObject(0);
		assertEquals("hello online", got.getString("message"));
		// The server records the app's own number as the sender.
		assertEquals("447700900201", got.getString("from"));

		// The other user replies through the server. push() then prompts the app, and the reply is
		// stored under the other number.
		post("SendMessage", "did", other, "secret", secret, "destination", "447700900201", "subject", "", "message", "hi back",
				"attachment", "", "filename", "");
		push();
		waitFor(() -> message(other, "hi back") != null);
	}

	@Test
	public void aSentMessageTurnsDeliveredOnceTheOtherUserFetchesIt() throws Exception {
		InboxActivity inbox = register("44", "7700900211");
		startService();
		String other = "447700900212";
		String secret = account(other);
		send(openChat(inbox, other), "are you there");
		// The message is first stored with status 3.
		waitFor(() -> message(other, "are you there") != null && message(other, "are you there").getAsInteger("status") == 3);
		JSONObject got = pending(other, secret).getJSONObject(0);
		// The other user marks the message fetched by its uid, which moves the stored status to 4.
		post("UpdateMessage", "did", other, "secret", secret, "uid", got.getString("uid"));
		waitFor(() -> message(other, "are you there").getAsInteger("status") == 4);
	}

	@Test
	public void anAttachmentIsUploadedAndTheReceiverDownloadsIt() throws Exception {
		InboxActivity inbox = register("44", "7700900221");
		String other = "447700900222";
		String secret = account(other);
		HoudiniMmsActivity chat = openChat(inbox, other);
		File picture = picture(new File(app.getCacheDir(), "pic.jpg"));
		attach(chat, R.id.itemGallery);
		// Answers the gallery picker with the picture's path in the all_path array.
		answer(chat, new Intent().putExtra("all_path", new String[] { picture.getPath() }));
		send(chat, "a picture");
		waitFor(() -> pending(other, secret).length() > 0);
		JSONObject got = pending(other, secret).getJSONObject(0);
		assertEquals("pic.jpg", got.getString("filename"));
		// The uploaded bytes are fetched back from the server's attachment link.
		byte[] uploaded = new URL(got.getString("attachmentUrl")).openStream().readAllBytes();
		assertTrue(uploaded.length > 0);

		// Sends the same bytes back with empty text, so message(other, "") finds the reply.
		sendFile(other, secret, "447700900221", "back.jpg", uploaded, "");
		push();
		// The download is complete once the saved file has the uploaded length.
		waitFor(() -> message(other, "") != null && new File(message(other, "").getAsString("attachment_path")).length() == uploaded.length);

		// a picture whose transfer drops midway stays to be fetched again, and a tap fetches it whole
		AtomicInteger fetches = new AtomicInteger();
		String link = droppingLink(uploaded, fetches);
		String path = new File(AppUtils.getImagesDirectory(), "dropped.jpg").getPath();
		// Stores an incoming message whose picture is to be fetched from the dropping link into
		// the images directory.
		new MessageStore(app).insertMessage(other, other, "", DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString(), "dropped", path, 0, "uid-dropped", other, false, other, other, link, 1);
		HoudiniMmsActivity received = conversation(other);
		waitFor(() -> shown(received).contains("dropped|"));
		ListView list = received.findViewById(R.id.listView);
		int at = 0;
		while (!"dropped".equals(((ContentValues) list.getAdapter().getItem(at)).getAsString("msg"))) at++;
		list.performItemClick(ChatTest.row(received, at), at, 0);
		// The first fetch ends with only half the bytes.
		waitFor(() -> fetches.get() == 1 && !MediaDownloadTask.isDownloading(link));
		idle(100);
		// A partial download leaves the message marked not downloaded.
		assertEquals(0, (int) message(other, "dropped").getAsInteger("attachment_downloaded"));
		list.performItemClick(ChatTest.row(received, at), at, 0);
		// The second tap fetches from the same link, which now serves every byte.
		waitFor(() -> message(other, "dropped").getAsInteger("attachment_downloaded") == 1 && new File(path).length() == uploaded.length);
	}

	/** A link of its own to the data: the first fetch drops after half of it, the next one is whole. */
	private static String droppingLink(byte[] data, AtomicInteger fetches) throws IOException {
		// Port 0 picks a free port on the loopback address, and the backlog of 2 covers the two
		// fetches.
		ServerSocket socket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			for (int fetch = 0; fetch < 2; fetch++) {
				try (Socket s = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request headers up to the blank line that ends them. If the client
					// closes first, readLine gives null and the thread ends through the catch.
					while (!request.readLine().isEmpty()) { }
					OutputStream out = s.getOutputStream();
					// The header announces the full length, so a shorter body shows up as a broken
					// transfer.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(data, 0, fetch == 0 ? data.length / 2 : data.length);
					out.flush();
					// After a pause, linger 0 makes the close reset the connection instead of
					// ending it cleanly.
					if (fetch == 0) {
						Thread.sleep(300);
						s.setSoLinger(true, 0);
					}
				} catch (Exception e) {
					return;
				}
				// Counts a fetch only after its socket closes without an exception.
				fetches.incrementAndGet();
			}
		}).start();
		// The link uses the loopback host and the chosen port, so only this test's server answers
		// it.
		return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/dropped.jpg";
	}

	@Test
	public void theChatShowsThatTheOtherUserIsOnlineAndTyping() throws Exception {
		register("44", "7700900231");
		String other = "447700900232";
		String secret = account(other);
		// The other user reports itself in the chat before the Inbox opens.
		post("IamTyping", "mymdn", other, "hismdn", "447700900231", "status", 1, "secret", secret);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// Waits for NativeService.retryDelay to turn positive before opening the chat.
		waitFor(() -> NativeService.retryDelay > 0);
		HoudiniMmsActivity chat = openChat(inbox, other);
		TextView line = chat.findViewById(R.id.textViewTyping);
		// Presence shows as the in-chat line, with userSipStatus "1".
		waitFor(() -> app.getString(R.string.in_chat).equals(line.getText().toString()) && "1".equals(chat.userSipStatus));
		push("typing", other);
		waitFor(() -> app.getString(R.string.typing).equals(line.getText().toString()));
		// After 9.3 seconds of idle time, the typing line falls back to in-chat.
		idle(9300);
		assertEquals(app.getString(R.string.in_chat), line.getText().toString());
	}

	@Test
	public void theInboxRowShowsThatTheOtherUserIsTyping() throws Exception {
		InboxActivity inbox = register("44", "7700900271");
		String other = "447700900272";
		String secret = account(other);
		post("SendMessage", "did", other, "secret", secret, "destination", "447700900271", "subject", "", "message", "hi",
				"attachment", "", "filename", "");
		push();
		ListView list = inbox.findViewById(R.id.listView);
		// The row first shows the last text received.
		waitFor(() -> list.getChildCount() > 0 && "hi".equals(text(list, 0, R.id.textViewStatus)));
		post("IamTyping", "mymdn", other, "hismdn", "447700900271", "status", 1, "secret", secret);
		push("typing", other);
		// Typing replaces the last text in the row with the short typing word.
		waitFor(() -> app.getString(R.string.typingShort).equals(text(list, 0, R.id.textViewStatus)));
	}

	@Test
	public void aVoiceNotePlaysByItselfInTheOpenChatOnlyWithAutoPlay() throws Exception {
		// Every media source reports a 3000 ms length, so the player can prepare the notes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		InboxActivity inbox = register("44", "7700900281");
		String other = "447700900282";
		String secret = account(other);
		HoudiniMmsActivity quiet = openChat(inbox, other);
		// The chat must have taken the recipient before the first note arrives.
		waitFor(() -> other.equals(quiet.getRecipientNumber()));
		sendFile(other, secret, "447700900281", "audionote1.mp3", new byte[] {1, 2, 3}, "first note");
		push();
		waitFor(() -> message(other, "first note") != null && new File(message(other, "first note").getAsString("attachment_path")).length() == 3);
		// Autoplay is switched on only after the first note has been stored.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoplaynotes", true).commit();
		HoudiniMmsActivity chat = openChat(inbox, other);
		waitFor(() -> other.equals(chat.getRecipientNumber()));
		sendFile(other, secret, "447700900281", "audionote2.mp3", new byte[] {4, 5, 6}, "second note");
		push();
		// With autoplay on in the open chat, the second note is played, and that clears its new
		// flag.
		waitFor(() -> message(other, "second note") != null && message(other, "second note").getAsInteger("new") == 0);
		// The first note, which arrived with autoplay off, stays new.
		assertEquals(1, (int) message(other, "first note").getAsInteger("new"));
	}

	@Test
	public void checkingForAnUpdateFromSettingsPromptsForTheServersForcedUpdate() throws Exception {
		InboxActivity inbox = register("44", "7700900241");
		// The server now offers a newer version with this download link.
		server.setVersionInfo("2.5", "http://127.0.0.1/app.apk", 2);
		tap(openSettings(inbox), "update");
		updatePrompt();
		assertEquals("http://127.0.0.1/app.apk", InboxActivity.updateUrl);
		// Checking from settings records the link and shows the updating toast.
		assertEquals(app.getString(R.string.updating_application), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingTheInboxPromptsForAForcedUpdateAndYesOpensTheDownload() throws Exception {
		register("44", "7700900291");
		server.setVersionInfo("2.5", "http://127.0.0.1/app.apk", 2);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// The forced prompt cannot be dismissed without a choice.
		assertFalse(Shadows.shadowOf(updatePrompt()).isCancelable());
		Shadows.shadowOf(app).clearNextStartedActivities();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Yes opens the download link and finishes the Inbox.
		assertEquals("http://127.0.0.1/app.apk", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(inbox.isFinishing());
	}

	/** The Inbox's prompt to install the new version, once its poller shows it. */
	private static AlertDialog updatePrompt() throws Exception {
		// String.valueOf turns a dialog without a message into "null", so the comparison never
		// fails on null.
		waitFor(() -> dialog() != null && RuntimeEnvironment.getApplication().getString(R.string.new_version_must_be_installed)
				.equals(String.valueOf(Shadows.shadowOf(dialog()).getMessage())));
		return dialog();
	}

	@Test
	public void aTextToANumberWithoutAnAccountGoesBySms() throws Exception {
		InboxActivity inbox = register("44", "7700900301");
		startService();
		String other = "447700900302";
		send(openChat(inbox, other), "by sms instead");
		// With no account for the number, the text goes by SMS to the number with a leading plus.
		assertEquals("+" + other, sentSms("by sms instead").getDestinationAddress());
		// The account is made only after the send, so its queue is empty.
		assertEquals(0, pending(other, account(other)).length());
	}

	@Test
	public void aSendRefusedForAStaleSecretIsHandedToTheCarrier() throws Exception {
		InboxActivity inbox = register("44", "7700900251");
		String other = "447700900252";
		String secret = account(other);
		// Provisions the app's own number again with force, which leaves the secret the app holds
		// stale.
		post("Provision", "did", "447700900251", "deviceid", AppUtils.getDeviceIdentifier(app), "force", true);
		send(openChat(inbox, other), "by cell then");
		// Waits until the message's soap column reads 0.
		waitFor(() -> message(other, "by cell then").getAsInteger("soap") == 0);
		// Nothing reached the other user's queue.
		assertEquals(0, pending(other, secret).length());
	}

	@Test
	public void thePresenceLineInvitesANonUserAndReportsALostServer() throws Exception {
		register("44", "7700900261");
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// Waits for NativeService.retryDelay to turn positive before opening the chat.
		waitFor(() -> NativeService.retryDelay > 0);
		TextView line = openChat(inbox, "447700900262").findViewById(R.id.textViewTyping);
		// A number without an account gets the not-a-member line with the invitation.
		waitFor(() -> line.getText().toString().equals(app.getString(R.string.not_inchat_member) + " " + app.getString(R.string.click_to_invite)));
		// Stops the server, so the next chat cannot reach it.
		server.stop();
		HoudiniMmsActivity chat = openChat(inbox, "447700900263");
		TextView lost = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> app.getString(R.string.no_internet_connection_available).equals(lost.getText().toString()));
		// A lost server sets userSipStatus to "2" and shows the no-connection line.
		assertEquals("2", chat.userSipStatus);
	}
}
