package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Online messaging through the messaging server (issue 6). */
public class OnlineMessagingTest extends AppTest {

	@Test
	public void textGoesToTheOtherUserAndTheReplyLandsInTheChat() throws Exception {
		InboxActivity inbox = register("44", "7700900201");
		String other = "447700900202";
		String secret = account(other);
		HoudiniMmsActivity chat = openChat(inbox, other);
		send(chat, "hello online");
		waitFor(() -> pending(other, secret).length() > 0);
		JSONObject got = pending(other, secret).getJSONObject(0);
		assertEquals("hello online", got.getString("message"));
		assertEquals("447700900201", got.getString("from"));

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
		waitFor(() -> message(other, "are you there") != null && message(other, "are you there").getAsInteger("status") == 3);
		JSONObject got = pending(other, secret).getJSONObject(0);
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
		answer(chat, new Intent().putExtra("all_path", new String[] { picture.getPath() }));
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
		waitFor(() -> message(other, "") != null && new File(message(other, "").getAsString("attachment_path")).length() == uploaded.length);
	}

	@Test
	public void theChatShowsThatTheOtherUserIsOnline() throws Exception {
		register("44", "7700900231");
		String other = "447700900232";
		String secret = account(other);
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
		tap(openSettings(inbox), "update");
		waitFor(() -> "2.5".equals(InboxActivity.lastRecipient));
		assertEquals("http://127.0.0.1/app.apk", InboxActivity.lastSearch);
		assertEquals(app.getString(R.string.updating_application), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSendRefusedForAStaleSecretIsHandedToTheCarrier() throws Exception {
		InboxActivity inbox = register("44", "7700900251");
		String other = "447700900252";
		String secret = account(other);
		post("Provision", "did", "447700900251", "deviceid", AppUtils.getDeviceIdentifier(app), "force", true);
		send(openChat(inbox, other), "by cell then");
		waitFor(() -> message(other, "by cell then").getAsInteger("soap") == 0);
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
