/*
 * Covers first setup and invitations: the splash screens that ask to become the default SMS app
 * and import the stock SMS. It also covers the invite screen, which sends the invitation text to
 * numbers found in stock messages, and the share button, which opens the Facebook app when one
 * resolves and otherwise the web sharer. Last comes the settings import of stock MMS. Stock
 * messages are placed with stock before the screens read them. Results are checked through stored
 * messages, sent SMS, the server's pending queue and started intents.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Invite friends and the setup splashes: default SMS app and the stock messages import. */
public class InviteTest extends AppTest {

	@Test
	public void splashesAskToBeTheDefaultSmsAppAndImportTheStockSms() throws Exception {
		InboxActivity inbox = register("44", "7700900601");
		stock("content://sms/inbox", "447700900602", "old news");
		stock("content://sms/sent", "447700900603", "old reply");
		SplashBActivity splashB = Robolectric.buildActivity(SplashBActivity.class).setup().get();
		// Tapping the first splash finishes it and starts the second.
		click(splashB.findViewById(R.id.Layout));
		assertTrue(splashB.isFinishing());
		SplashDActivity splashD = startedActivity(SplashDActivity.class);
		click(splashD.findViewById(R.id.Layout));
		Intent prompt = Shadows.shadowOf(splashD).getNextStartedActivityForResult().intent;
		// The prompt is the platform's change-default-SMS request, naming this app's package.
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, prompt.getAction());
		assertEquals(app.getPackageName(), prompt.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// Feeding back RESULT_OK lets the second splash finish and ask about the import.
		Shadows.shadowOf(splashD).receiveResult(prompt, Activity.RESULT_OK, null);
		assertTrue(splashD.isFinishing());
		clickDialog(AlertDialog.BUTTON_NEGATIVE); // "yes": import
		// Polled because the import completes after the click. Both the received and the sent
		// stock messages end up stored.
		waitFor(() -> message("447700900603", "old reply") != null);
		assertNotNull(message("447700900602", "old news"));
	}

	@Test
	public void invitingFriendsSendsTheInvitationToRecentSmsContacts() throws Exception {
		InboxActivity inbox = register("44", "7700900611");
		startService();
		stock("content://sms/inbox", "447700900612", "see you");
		stock("content://sms/sent", "447700900613", "on my way");
		stock("content://sms/inbox", "447700900615", "no account");
		// Only one of the three stock numbers gets an account, so the other two can only be
		// reached by SMS.
		String secret = account("447700900613");
		click(inbox.findViewById(R.id.btnLogo));
		HoudiniActivity invite = startedActivity(HoudiniActivity.class);
		click(invite.findViewById(R.id.buttonInvite));
		// The invite screen starts its next activity later, so the test waits for it.
		waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		HoudiniMmsManyActivity many = startedActivity(HoudiniMmsManyActivity.class);
		String invitation = app.getString(R.string.invitation_text);
		assertEquals(invitation, ((android.widget.EditText) many.findViewById(R.id.editTextMessage)).getText().toString());
		ListView list = many.findViewById(R.id.listView);
		// More than two rows means the stock numbers have been loaded into the list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int count = list.getAdapter().getCount(), row = 0;
		while (!"447700900612".equals(((ContentValues) list.getAdapter().getItem(row)).getAsString("did"))) row++;
		// one friend invited by SMS from the row's own button, then all that are left
		many.onInviteContactClick(list.getAdapter().getView(row, null, list).findViewById(R.id.btnInvite));
		// The row's button sends the invitation as an SMS.
		assertEquals(invitation, sentSms(invitation).getText());
		// The invited number leaves the list.
		waitFor(() -> list.getAdapter().getCount() == count - 1);
		// friends left from other tests get accounts too, so the one SMS is the one to 615
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String did = ((ContentValues) list.getAdapter().getItem(i)).getAsString("did");
			if (!did.equals("447700900613") && !did.equals("447700900615")) account(did);
		}
		// Cleared so that sentSms below sees only the SMS sent by invite-all.
		Shadows.shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		click(many.findViewById(R.id.btnInviteAll));
		waitFor(() -> message("447700900612", invitation) != null && message("447700900613", invitation) != null);
		// the friend without an account gets it by SMS, the one with an account through the server
		assertEquals("+447700900615", sentSms(invitation).getDestinationAddress());
		// The number with an account gets the invitation in its pending queue on the server.
		waitFor(() -> pending("447700900613", secret).length() == 1);
		assertEquals(invitation, pending("447700900613", secret).getJSONObject(0).getString("message"));

		// friends invited once are not offered again
		stock("content://sms/inbox", "447700900614", "new friend");
		// Cleared so the next started activity read below is the one from this second invite.
		Shadows.shadowOf(app).clearNextStartedActivities();
		click(invite.findViewById(R.id.buttonInvite));
		waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		String offered = Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("recipient");
		// The recipient extra is a comma-separated list: the new number is offered, and those
		// invited above are not.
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
		// With no app that resolves a text share, the button opens the web sharer in a view
		// intent.
		assertTrue(web.getDataString(), web.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));

		android.content.pm.ResolveInfo facebook = new android.content.pm.ResolveInfo();
		facebook.activityInfo = new android.content.pm.ActivityInfo();
		facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		// Registers an app that answers a plain-text send under the Facebook package.
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		click(invite.findViewById(R.id.buttonFacebook));
		Intent post = Shadows.shadowOf(app).getNextStartedActivity();
		// The second click goes to that app, with the invitation text as the title extra.
		assertEquals("com.facebook.katana", post.getComponent().getPackageName());
		assertEquals(app.getString(R.string.invitation_text), post.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void settingsImportStockMmsMessages() throws Exception {
		InboxActivity inbox = register("44", "7700900631");
		stock("content://mms/inbox", "447700900632", "a picture message");
		// The settings import asks for confirmation, and the positive button starts it.
		tap(openSettings(inbox), "import");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Gives the import time to store the MMS before the check.
		idle(300);
		assertNotNull(message("447700900632", "a picture message"));
	}
}
