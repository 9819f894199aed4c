package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import standin.server.MessagingServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Online messaging through the messaging server (issue 6). */
public class OnlineMessagingTest extends AppTest {

	private static ServiceController<NativeService> service;

	/** Posts a web method to the server as another client would; returns the value of {"d":...}. */
	static Object post(String method, Object... keyValues) throws Exception {
		JSONObject q = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) q.put((String) keyValues[i], keyValues[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(NativeService.serviceUrl + "/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(q.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("d");
	}

	/** Makes a second user's account on the server the way the app does; returns its secret. */
	static String account(MessagingServer server, String did) throws Exception {
		post("CreateValidateMdnRequest", "mdn", did, "meid", "dev-" + did);
		post("ValidateMdn", "mdn", did, "meid", "dev-" + did, "code", server.activationText(did).substring(22, 28));
		return ((JSONObject) post("Provision", "did", did, "deviceid", "dev-" + did)).getString("secret");
	}

	/** The messages waiting on the server for an account. */
	static JSONArray pending(String did, String secret) throws Exception {
		return ((JSONObject) post("CheckMessage", "did", did, "secret", secret)).getJSONArray("messages");
	}

	/** The message's row in the conversation with a number, or null. */
	protected ContentValues row(String thread, String text) {
		for (ContentValues m : new MessageStore(app).loadConversation(app, thread, 20))
			if (text.equals(m.getAsString("msg"))) return m;
		return null;
	}

	/** Opens a new chat from the Inbox and types the recipient. */
	static HoudiniMmsActivity openChat(InboxActivity inbox, String number) {
		click(inbox.findViewById(R.id.btnNewMessage));
		HoudiniMmsActivity chat = Robolectric.buildActivity(HoudiniMmsActivity.class,
				Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
		((EditText) chat.findViewById(R.id.autoCompleteTextViewRecipient)).setText(number);
		return chat;
	}

	static void send(HoudiniMmsActivity chat, String text) {
		((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
		click(chat.findViewById(R.id.btnSend));
	}

	/** The push that tells the app messages are waiting (GCM stands outside). */
	static void push() {
		Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")).create()
				.startCommand(0, 1);
	}

	/** Runs the app's service, which the Inbox started, as the system would; stopService ends it. */
	static void startService() {
		service = Robolectric.buildService(NativeService.class).create();
	}

	static void stopService() {
		if (service != null) service.destroy();
		service = null;
	}

	@After
	public void endService() {
		stopService();
	}

	@Test
	public void textGoesToTheOtherUserAndTheReplyLandsInTheChat() throws Exception {
		InboxActivity inbox = register("44", "7700900201");
		String other = "447700900202";
		String secret = account(server, other);
		HoudiniMmsActivity chat = openChat(inbox, other);
		send(chat, "hello online");
		waitFor(() -> pending(other, secret).length() > 0);
		JSONObject got = pending(other, secret).getJSONObject(0);
		assertEquals("hello online", got.getString("message"));
		assertEquals("447700900201", got.getString("from"));

		post("SendMessage", "did", other, "secret", secret, "destination", "447700900201", "subject", "", "message", "hi back",
				"attachment", "", "filename", "");
		push();
		waitFor(() -> row(other, "hi back") != null);
	}

	@Test
	public void aSentMessageTurnsDeliveredOnceTheOtherUserFetchesIt() throws Exception {
		InboxActivity inbox = register("44", "7700900211");
		startService();
		String other = "447700900212";
		String secret = account(server, other);
		send(openChat(inbox, other), "are you there");
		waitFor(() -> row(other, "are you there") != null && row(other, "are you there").getAsInteger("status") == 3);
		JSONObject got = pending(other, secret).getJSONObject(0);
		post("UpdateMessage", "did", other, "secret", secret, "uid", got.getString("uid"));
		waitFor(() -> row(other, "are you there").getAsInteger("status") == 4);
	}

	@Test
	public void anAttachmentIsUploadedAndTheReceiverDownloadsIt() throws Exception {
		InboxActivity inbox = register("44", "7700900221");
		String other = "447700900222";
		String secret = account(server, other);
		HoudiniMmsActivity chat = openChat(inbox, other);
		File picture = new File(app.getCacheDir(), "pic.jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
		click(chat.findViewById(R.id.btnAttach));
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemGallery));
		Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture.getPath() }));
		send(chat, "a picture");
		waitFor(() -> pending(other, secret).length() > 0);
		JSONObject got = pending(other, secret).getJSONObject(0);
		assertEquals("pic.jpg", got.getString("filename"));
		byte[] uploaded = new URL(got.getString("attachmentUrl")).openStream().readAllBytes();
		assertTrue(uploaded.length > 0);

		JSONObject slot = (JSONObject) post("GetUploadAttachmentUrl", "did", other, "secret", secret, "destination", "447700900221",
				"filename", "back.jpg", "internalid", "x1");
		HttpURLConnection put = (HttpURLConnection) new URL(slot.getString("url")).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(uploaded);
		assertEquals(200, put.getResponseCode());
		post("SendMessage", "did", other, "secret", secret, "destination", "447700900221", "subject", "", "message", "",
				"attachment", "msg_attachment_uid:" + slot.getString("uid"), "filename", "back.jpg");
		push();
		waitFor(() -> row(other, "") != null && new File(row(other, "").getAsString("attachment_path")).length() == uploaded.length);
	}

	@Test
	public void theChatShowsThatTheOtherUserIsOnline() throws Exception {
		register("44", "7700900231");
		String other = "447700900232";
		String secret = account(server, other);
		post("IamTyping", "mymdn", other, "hismdn", "447700900231", "status", 1, "secret", secret);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		waitFor(() -> NativeService.retryDelay > 0);
		HoudiniMmsActivity chat = openChat(inbox, other);
		TextView line = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> app.getString(R.string.in_chat).equals(line.getText().toString()) && "1".equals(chat.userSipStatus));
	}

	@Test
	public void checkingForAnUpdateFromSettingsKeepsTheServersForcedUpdate() throws Exception {
		InboxActivity inbox = register("44", "7700900241");
		server.setVersionInfo("2.5", "http://127.0.0.1/app.apk", 2);
		inbox.onOptionsItemSelected(new RoboMenuItem(R.id.itemPreferences));
		Preferences settings = startedActivity(Preferences.class);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("update"));
		waitFor(() -> "2.5".equals(InboxActivity.lastRecipient));
		assertEquals("http://127.0.0.1/app.apk", InboxActivity.lastSearch);
		assertEquals(app.getString(R.string.updating_application), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSendRefusedForAStaleSecretIsHandedToTheCarrier() throws Exception {
		InboxActivity inbox = register("44", "7700900251");
		String other = "447700900252";
		String secret = account(server, other);
		post("Provision", "did", "447700900251", "deviceid", AppUtils.getDeviceIdentifier(app), "force", true);
		send(openChat(inbox, other), "by cell then");
		waitFor(() -> row(other, "by cell then").getAsInteger("soap") == 0);
		assertEquals(0, pending(other, secret).length());
	}

	@Test
	public void thePresenceLineInvitesANonUserAndReportsALostServer() throws Exception {
		register("44", "7700900261");
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		waitFor(() -> NativeService.retryDelay > 0);
		TextView line = openChat(inbox, "447700900262").findViewById(R.id.textViewTyping);
		waitFor(() -> line.getText().toString().equals(app.getString(R.string.not_inchat_member) + " " + app.getString(R.string.click_to_invite)));
		server.stop();
		HoudiniMmsActivity chat = openChat(inbox, "447700900263");
		TextView lost = chat.findViewById(R.id.textViewTyping);
		waitFor(() -> app.getString(R.string.no_internet_connection_available).equals(lost.getText().toString()));
		assertEquals("2", chat.userSipStatus);
	}
}
