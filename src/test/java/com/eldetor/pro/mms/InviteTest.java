package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.widget.ListView;
import com.android.internal.telephony.ISms;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** Invite friends and the setup splashes: default SMS app and the stock messages import (issue 7). */
public class InviteTest extends AppTest {

	/**
	 * The phone's stock message store (the SMS and MMS providers, which Robolectric lacks): SMS rows
	 * under content://sms (inbox type 1, sent type 2), all of them as content://mms-sms/conversations
	 * rows, MMS rows (ct_t multipart) with their text part under content://mms/part and their
	 * sender under content://mms/<id>/addr.
	 */
	public static class StockMessages extends ContentProvider {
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

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void stockMessages() {
		StockMessages.rows.clear();
		for (String authority : new String[] { "sms", "mms", "mms-sms" }) Robolectric.setupContentProvider(StockMessages.class, authority);
		Robolectric.setupContentProvider(GroupsTest.AddressBook.class, android.provider.ContactsContract.AUTHORITY);
	}

	/** A message in the phone's stock store, put there as the stock messaging app would. */
	private void stock(String box, String number, String text) {
		ContentValues message = new ContentValues();
		message.put("address", number);
		message.put("body", text);
		message.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse(box), message);
	}

	/** Whether the app's conversation with a number holds the text. */
	static boolean stored(String thread, String text) {
		for (ContentValues m : new MessageStore(RuntimeEnvironment.getApplication()).loadConversation(RuntimeEnvironment.getApplication(), thread, 20))
			if (text.equals(m.getAsString("msg"))) return true;
		return false;
	}

	@Test
	public void splashesAskToBeTheDefaultSmsAppAndImportTheStockSms() throws Exception {
		InboxActivity inbox = register("44", "7700900601");
		stock("content://sms/inbox", "447700900602", "old news");
		stock("content://sms/sent", "447700900603", "old reply");
		SplashBActivity splashB = Robolectric.buildActivity(SplashBActivity.class).setup().get();
		click(splashB.findViewById(R.id.Layout));
		assertTrue(splashB.isFinishing());
		SplashDActivity splashD = startedActivity(SplashDActivity.class);
		click(splashD.findViewById(R.id.Layout));
		Intent prompt = Shadows.shadowOf(splashD).getNextStartedActivityForResult().intent;
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, prompt.getAction());
		assertEquals(app.getPackageName(), prompt.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		Shadows.shadowOf(splashD).receiveResult(prompt, Activity.RESULT_OK, null);
		assertTrue(splashD.isFinishing());
		clickDialog(AlertDialog.BUTTON_NEGATIVE); // "yes": import
		waitFor(() -> stored("447700900603", "old reply"));
		assertTrue(stored("447700900602", "old news"));
	}

	@Test
	public void invitingFriendsSendsTheInvitationToRecentSmsContacts() throws Exception {
		InboxActivity inbox = register("44", "7700900611");
		Robolectric.buildService(NativeService.class).create(); // the service the Inbox starts
		// the phone's radio SMS service, which SmsManager asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		stock("content://sms/inbox", "447700900612", "see you");
		stock("content://sms/sent", "447700900613", "on my way");
		click(inbox.findViewById(R.id.btnLogo));
		HoudiniActivity invite = startedActivity(HoudiniActivity.class);
		click(invite.findViewById(R.id.buttonInvite));
		waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		HoudiniMmsManyActivity many = startedActivity(HoudiniMmsManyActivity.class);
		String invitation = app.getString(R.string.invitation_text);
		assertEquals(invitation, ((android.widget.EditText) many.findViewById(R.id.editTextMessage)).getText().toString());
		ListView list = many.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int count = list.getAdapter().getCount(), row = 0;
		while (!"447700900612".equals(((ContentValues) list.getAdapter().getItem(row)).getAsString("did"))) row++;
		// one friend invited by SMS from the row's own button, then all that are left
		many.onInviteContactClick(list.getAdapter().getView(row, null, list).findViewById(R.id.btnInvite));
		ShadowSmsManager sms = Shadows.shadowOf(android.telephony.SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals(invitation, sms.getLastSentTextMessageParams().getText());
		waitFor(() -> list.getAdapter().getCount() == count - 1);
		click(many.findViewById(R.id.btnInviteAll));
		waitFor(() -> MessageStore.hasMessageOrSecure("447700900612", invitation) && MessageStore.hasMessageOrSecure("447700900613", invitation));

		// friends invited once are not offered again
		stock("content://sms/inbox", "447700900614", "new friend");
		Shadows.shadowOf(app).clearNextStartedActivities();
		click(invite.findViewById(R.id.buttonInvite));
		waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		String offered = Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("recipient");
		assertTrue(offered, offered.contains("447700900614,") && !offered.contains("447700900612") && !offered.contains("447700900613"));
	}

	@Test
	public void sharingOnFacebookGoesToItsAppOrElseToTheWebSharer() throws Exception {
		InboxActivity inbox = register("44", "7700900621");
		click(inbox.findViewById(R.id.btnLogo));
		HoudiniActivity invite = startedActivity(HoudiniActivity.class);
		click(invite.findViewById(R.id.buttonFacebook));
		Intent web = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));

		android.content.pm.ResolveInfo facebook = new android.content.pm.ResolveInfo();
		facebook.activityInfo = new android.content.pm.ActivityInfo();
		facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		click(invite.findViewById(R.id.buttonFacebook));
		Intent post = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("com.facebook.katana", post.getComponent().getPackageName());
		assertEquals(app.getString(R.string.invitation_text), post.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void settingsImportStockMmsMessages() throws Exception {
		InboxActivity inbox = register("44", "7700900631");
		stock("content://mms/inbox", "447700900632", "a picture message");
		inbox.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.itemPreferences));
		Preferences settings = startedActivity(Preferences.class);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("import"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		idle(300);
		assertTrue(stored("447700900632", "a picture message"));
	}
}
