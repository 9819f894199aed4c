/*
 * Exercises group chats and sending to several recipients from end to end. Each test registers
 * this device's number, creates other accounts on the test server, drives the app's screens
 * through Robolectric and then checks the result by querying the server or reading the messages
 * waiting for another account. The helpers share that flow: joinGroup builds a group on the server
 * and pushes its first message so the app learns of it, addMember types a member and waits for the
 * screen to react, and pick long-presses a list row and chooses a context menu item.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Groups and messages to several recipients. */
public class GroupsTest extends AppTest {

	/** Types a member in the group screen; it is looked up (and added) once typing pauses. */
	private void addMember(CreateGroupActivity screen, String number) throws Exception {
		EditText field = screen.findViewById(R.id.autoCompleteTextViewRecipient);
		// Clearing the recorded started activities lets the wait below tell a newly started screen
		// from one launched earlier.
		Shadows.shadowOf(app).clearNextStartedActivities();
		field.setText(number);
		// The wait ends when the field is emptied or when the app starts another activity, such as
		// the phone number screen for a number lacking its country code; the caller then checks
		// which happened.
		waitFor(() -> field.length() == 0 || Shadows.shadowOf(app).peekNextStartedActivity() != null);
	}

	@Test
	public void creatingAGroupStoresItOnTheServerAndOpensItsChat() throws Exception {
		InboxActivity inbox = register("44", "7700900201");
		account("447700900202");
		account("447700900203");
		Shadows.shadowOf(inbox).clickMenuItem(R.id.btnCreateGroup);
		// The intent that started the group screen is kept so its result can be handed back to the
		// Inbox at the end of the test.
		Intent creating = Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent;
		CreateGroupActivity screen = startedActivity(CreateGroupActivity.class);

		// Create with no members is refused with a toast.
		click(screen.findViewById(R.id.btnCreate));
		assertEquals(app.getString(R.string.add_contact_to_the_group), ShadowToast.getTextOfLatestToast());
		// The registered number itself is refused as a member.
		addMember(screen, "447700900201");
		assertEquals(app.getString(R.string.no_need_to_add_yourself_to_the_group), ShadowToast.getTextOfLatestToast());
		// a contact from the address book
		Uri bob = AddressBook.add("Bob", "447700900202");
		click(screen.findViewById(R.id.btnRecipient));
		// The contact's URI is given back to the group screen as the picker's result.
		answer(screen, new Intent().setData(bob));
		// The network country is set before a number without its country code is typed, which the
		// phone number screen then completes.
		Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkCountryIso("gb");
		// a number without its country code is completed on the phone number screen (request 17)
		addMember(screen, "7700900203");
		PhoneNumberActivity complete = startedActivity(PhoneNumberActivity.class);
		click(complete.findViewById(R.id.btnOk));
		answer(screen, Shadows.shadowOf(complete).getResultIntent());
		waitFor(() -> ((EditText) screen.findViewById(R.id.autoCompleteTextViewRecipient)).length() == 0);
		// Two members so far: the address-book contact and the completed number.
		assertEquals(2, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
		// a contact typed by name is added under its number
		account("447700900204");
		// The stored number has a plus sign and spaces; the count rising to three shows the typed
		// name was matched to it.
		AddressBook.add("Christopher", "+44 7700 900204");
		addMember(screen, "Christopher");
		assertEquals(3, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

		click(screen.findViewById(R.id.btnCreate));
		// A group name is required as well as members.
		assertEquals(app.getString(R.string.specify_group_name), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.editTextMessage)).setText("Friends");
		click(screen.findViewById(R.id.btnCreate));
		assertTrue(screen.isFinishing());

		Intent result = Shadows.shadowOf(screen).getResultIntent();
		String group = result.getStringExtra("recipientphone");
		JSONArray members = ((JSONObject) post("GetGroupMembers", "groupUID", group)).getJSONArray("members");
		// Four members on the server: the three added plus the creator.
		assertEquals(4, members.length());
		// Handing the result to the Inbox makes it open the new group's chat, with the group flag
		// and name carried in the intent.
		Shadows.shadowOf(inbox).receiveResult(creating, Activity.RESULT_OK, result);
		HoudiniMmsActivity chat = startedActivity(HoudiniMmsActivity.class);
		assertEquals(1, chat.getIntent().getIntExtra("isgroup", 0));
		assertEquals("Friends", chat.getIntent().getStringExtra("groupname"));
	}

	/**
	 * A group that Bob (another user) made on the server with this user and Carol in it; the app
	 * learns of it from Bob's first message. Returns the group's id.
	 */
	private String joinGroup(String me, String bob, String carol) throws Exception {
		// A random UUID without dashes gives every test its own group; account returns the
		// account's secret, which is needed to send as that account.
		String group = java.util.UUID.randomUUID().toString().replace("-", ""), secret = account(bob);
		account(carol);
		// The group is made on the server as owned by the second number passed in, and its members
		// are then set to all three.
		post("CreateGroup", "did", bob, "uid", group, "name", "Team");
		post("SetGroupMembers", "groupUID", group, "lstMemberDids", new JSONArray().put(bob).put(me).put(carol));
		post("SendMessage", "did", bob, "secret", secret, "destination", group, "subject", "", "message", "welcome", "attachment", "",
				"filename", "");
		// After push, the wait ends only when the app has stored the welcome message under the
		// group's id.
		push();
		waitFor(() -> message(group, "welcome") != null);
		return group;
	}

	/** Long-presses the list row whose column holds the value and chooses the context menu item with that title. */
	private static void pick(Activity screen, String column, String value, int title) throws Exception {
		ListView list = screen.findViewById(R.id.listView);
		// The list fills asynchronously, so the wait covers both the adapter and its first row
		// being laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		int row = 0;
		while (!value.equals(((ContentValues) list.getAdapter().getItem(row)).getAsString(column))) row++;
		list.getChildAt(row).performLongClick();
		// A short idle lets the context menu open before choose picks the item by its title
		// string.
		idle(100);
		choose(title);
	}

	/** Opens the Inbox and chooses an item of the group's context menu. */
	private static void pick(String group, int title) throws Exception {
		// A new Inbox is built for each pick, so its list is read from the messages stored at that
		// moment.
		pick(Robolectric.buildActivity(InboxActivity.class).setup().get(), "recipient", group, title);
	}

	@Test
	public void groupInfoListsTheMembersWithTheOwner() throws Exception {
		register("44", "7700900301");
		String group = joinGroup("447700900301", "447700900302", "447700900303");
		pick(group, R.string.group_info);
		CreateGroupActivity info = startedActivity(CreateGroupActivity.class);
		ListView members = info.findViewById(R.id.listView);
		// Three rows: this user, the owner and the third account.
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.textView)).getText().toString());
		// The owner's row carries an "(owner)" suffix; the message prints all names if the check
		// fails.
		assertTrue(names.toString(), names.contains("447700900302 (owner)"));
		// only the owner edits the members
		assertEquals("Members of group Team", ((TextView) info.findViewById(R.id.textViewListTitle)).getText().toString());
		// For a member who is not the owner, the name field is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.editTextMessage).getVisibility());
	}

	@Test
	public void leavingAGroupTakesTheUserOffItOnTheServer() throws Exception {
		register("44", "7700900311");
		String group = joinGroup("447700900311", "447700900312", "447700900313");
		pick(group, R.string.leave_group);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.you_have_left_group), ShadowToast.getTextOfLatestToast());
		// The server is asked directly, and its reply is a plain boolean.
		assertEquals(false, post("IsGroupMember", "groupUID", group, "did", "447700900311"));
		pick(group, R.string.leave_group);
		// Choosing leave again is refused with a different toast, since the user is no longer a
		// member.
		assertEquals(app.getString(R.string.you_are_no_longer_member_of_this_group), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGroupMessageReachesTheOtherMembers() throws Exception {
		register("44", "7700900321");
		String group = joinGroup("447700900321", "447700900322", "447700900323");
		String carol = account("447700900323");
		pick(group, R.string.open_group);
		HoudiniMmsActivity chat = startedActivity(HoudiniMmsActivity.class);
		send(chat, "hello team");
		// Carol's queue already holds the welcome message, so more than one entry means the new
		// message arrived; it is read at index 1.
		waitFor(() -> pending("447700900323", carol).length() > 1);
		JSONObject got = pending("447700900323", carol).getJSONObject(1);
		assertEquals("hello team", got.getString("message"));
		// A group message names the group in from and the real sender in senderFrom.
		assertEquals(group, got.getString("from"));
		assertEquals("447700900321", got.getString("senderFrom"));
	}

	@Test
	public void oneMessageGoesToSeveralRecipients() throws Exception {
		InboxActivity inbox = register("44", "7700900401");
		String bob = account("447700900402"), carol = account("447700900403");
		Shadows.shadowOf(inbox).clickMenuItem(R.id.btnNewMessageMany);
		HoudiniMmsManyActivity many = startedActivity(HoudiniMmsManyActivity.class);
		for (String number : new String[] { "447700900402", "447700900403" }) {
			((EditText) many.findViewById(R.id.autoCompleteTextViewRecipient)).setText(number);
			click(many.findViewById(R.id.btnAddContact));
		}
		// Each number is typed and then added with the add button, giving two rows.
		assertEquals(2, ((ListView) many.findViewById(R.id.listView)).getAdapter().getCount());
		send(many, "hello both");
		waitFor(() -> pending("447700900402", bob).length() == 1 && pending("447700900403", carol).length() == 1);
		assertEquals("hello both", pending("447700900403", carol).getJSONObject(0).getString("message"));
		// A direct message gives the sender's own number in from.
		assertEquals("447700900401", pending("447700900402", bob).getJSONObject(0).getString("from"));
	}

	@Test
	public void aReceivedMessageIsForwardedToAnotherUser() throws Exception {
		register("44", "7700900411");
		String bob = account("447700900412"), carol = account("447700900413");
		// The message goes straight to this user, so its thread is keyed by the sender's number,
		// which pick later matches in the threadid column.
		post("SendMessage", "did", "447700900412", "secret", bob, "destination", "447700900411", "subject", "", "message", "pass it on",
				"attachment", "", "filename", "");
		push();
		waitFor(() -> message("447700900412", "pass it on") != null);
		pick(Robolectric.buildActivity(InboxActivity.class).setup().get(), "threadid", "447700900412", R.string.chat);
		HoudiniMmsActivity chat = startedActivity(HoudiniMmsActivity.class);
		// Forward copies the text into the multi-recipient screen.
		pick(chat, "msg", "pass it on", R.string.forward);
		HoudiniMmsManyActivity many = startedActivity(HoudiniMmsManyActivity.class);
		assertEquals("pass it on", ((EditText) many.findViewById(R.id.editTextMessage)).getText().toString());
		((EditText) many.findViewById(R.id.autoCompleteTextViewRecipient)).setText("447700900413");
		// Here the number is only typed, not added to the list, yet Send still delivers to it and
		// closes the screen.
		click(many.findViewById(R.id.btnSend));
		waitFor(() -> pending("447700900413", carol).length() == 1);
		assertEquals("pass it on", pending("447700900413", carol).getJSONObject(0).getString("message"));
		assertTrue(many.isFinishing());
	}

	@Test
	public void textSharedFromAnotherAppGoesToAGroup() throws Exception {
		register("44", "7700900421");
		String group = joinGroup("447700900421", "447700900422", "447700900423");
		String carol = account("447700900423");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
		// The manifest routes plain-text shares to the multi-recipient screen.
		assertEquals(HoudiniMmsManyActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		HoudiniMmsManyActivity cancelled = Robolectric.buildActivity(HoudiniMmsManyActivity.class, share).setup().get();
		// The screen asks in a dialog how to send; the negative button cancels and finishes it.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());

		Robolectric.buildActivity(HoudiniMmsManyActivity.class, share).setup();
		// The neutral button chooses a group, which opens the group chooser.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		SelectGroupActivity select = startedActivity(SelectGroupActivity.class);
		ListView groups = select.findViewById(R.id.listView);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
		int row = 0;
		while (!group.equals(((ContentValues) groups.getAdapter().getItem(row)).getAsString("recipient"))) row++;
		// Clicking the group's row opens its chat with the shared text already typed.
		groups.performItemClick(null, row, row);
		HoudiniMmsActivity chat = startedActivity(HoudiniMmsActivity.class);
		assertEquals("look at this", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
		click(chat.findViewById(R.id.btnSend));
		// Two entries in Carol's queue: the welcome message and the shared text.
		waitFor(() -> pending("447700900423", carol).length() == 2);
		assertEquals("look at this", pending("447700900423", carol).getJSONObject(1).getString("message"));
	}

	/** Creates a group from the Inbox's menu with typed members; returns its id. */
	private String createGroup(InboxActivity inbox, String name, String... members) throws Exception {
		Shadows.shadowOf(inbox).clickMenuItem(R.id.btnCreateGroup);
		CreateGroupActivity screen = startedActivity(CreateGroupActivity.class);
		for (String member : members) addMember(screen, member);
		((EditText) screen.findViewById(R.id.editTextMessage)).setText(name);
		click(screen.findViewById(R.id.btnCreate));
		// The result intent is read but never handed to the Inbox, so no chat opens; its
		// recipientphone extra holds the new group's id.
		return Shadows.shadowOf(screen).getResultIntent().getStringExtra("recipientphone");
	}

	@Test
	public void theOwnerEditsTheMembers() throws Exception {
		InboxActivity inbox = register("44", "7700900331");
		account("447700900332");
		account("447700900333");
		String group = createGroup(inbox, "Club", "447700900332");
		pick(group, R.string.group_info);
		CreateGroupActivity edit = startedActivity(CreateGroupActivity.class);
		ListView members = edit.findViewById(R.id.listView);
		// For the owner the list holds just the one added member, and the name field stays visible
		// so the group can be edited.
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.editTextMessage).getVisibility());
		addMember(edit, "447700900333");
		click(edit.findViewById(R.id.btnCreate));
		assertTrue(edit.isFinishing());
		assertEquals(true, post("IsGroupMember", "groupUID", group, "did", "447700900333"));
		// Three members on the server: the owner plus the two added.
		assertEquals(3, ((JSONObject) post("GetGroupMembers", "groupUID", group)).getJSONArray("members").length());
	}

	@Test
	public void aMemberTakenOffTheGroupCannotPostToIt() throws Exception {
		register("44", "7700900341");
		String group = joinGroup("447700900341", "447700900342", "447700900343");
		// The server drops this user from the group while the app still lists it.
		post("SetGroupMembers", "groupUID", group, "lstMemberDids", new JSONArray().put("447700900342").put("447700900343"));
		pick(group, R.string.open_group);
		HoudiniMmsActivity chat = startedActivity(HoudiniMmsActivity.class);
		send(chat, "still here?");
		// The send is refused, and a toast says the user is no longer a member.
		waitFor(() -> app.getString(R.string.you_are_no_longer_member_of_this_group).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, (int) message(group, "still here?").getAsInteger("status"));
	}

	@Test
	public void aPictureSharedFromAnotherAppGoesToSeveralRecipients() throws Exception {
		register("44", "7700900431");
		String bob = account("447700900432"), carol = account("447700900433");
		java.io.File picture = picture(new java.io.File(app.getCacheDir(), "shared.jpg"));
		// The shadow MIME map gets the jpg mapping so the app can find the file's type from its
		// extension.
		Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		HoudiniMmsManyActivity many = Robolectric.buildActivity(HoudiniMmsManyActivity.class, share).setup().get();
		clickDialog(AlertDialog.BUTTON_POSITIVE); // "many"
		for (String number : new String[] { "447700900432", "447700900433" }) {
			((EditText) many.findViewById(R.id.autoCompleteTextViewRecipient)).setText(number);
			click(many.findViewById(R.id.btnAddContact));
		}
		click(many.findViewById(R.id.btnSend));
		waitFor(() -> pending("447700900432", bob).length() == 1 && pending("447700900433", carol).length() == 1);
		JSONObject got = pending("447700900433", carol).getJSONObject(0);
		assertEquals("shared.jpg", got.getString("filename"));
		// The attachment is fetched from the URL the server returns and must be exactly as long as
		// the picture file.
		assertEquals(picture.length(), new URL(got.getString("attachmentUrl")).openStream().readAllBytes().length);
	}
}
