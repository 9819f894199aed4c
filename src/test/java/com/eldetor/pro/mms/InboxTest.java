/*
 * Drives the Inbox screen under Robolectric: each test stores its own messages or calls through
 * MessageStore, opens InboxActivity, then polls the ListView until rows show whose thread id
 * starts with the test's number prefix. The test then acts through clicks, long-press context
 * menus and dialog buttons, and checks list rows, files, the call log, notifications and started
 * activities. The static clock gives every stored row a later timestamp than the one before, so a
 * test's rows sort ahead of older ones. The prefix filter in rows keeps rows left by other tests
 * out of the counts. Every test starts with register and a number of its own.
 */
package com.eldetor.pro.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

/** The Inbox: conversation list, search, tabs, call history and thread actions. */
public class InboxTest extends AppTest {

	/** Timestamps later than any stored before, so that each test's rows come first in the lists. */
	private static int clock = 0;

	/**
	 * Builds one fresh timestamp per call: consecutive calls are one hour apart, and the strings
	 * sort in the same order as the calls.
	 */
	private static String now() {
		// Incremented before formatting, so the first call gives day 1, hour 1.
		clock++;
		// Worked example: clock 25 gives day 1 + 25 / 24 = 2 and hour 25 % 24 = 1; clock 24 gives
		// day 2, hour 0.
		return String.format("2030-01-%02d %02d:00:00", 1 + clock / 24, clock % 24);
	}

	/** Opens the launcher again and waits until its list shows the given rows of this test's numbers. */
	private InboxActivity openInbox(String prefix, int rows) throws Exception {
		// setup() runs the activity through create, start and resume, so each call reads the store
		// as it is now.
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// The list can fill after setup returns, so the rows are polled rather than read at once.
		waitRows(inbox, prefix, rows);
		return inbox;
	}

	/** Waits until the list shows exactly the given number of rows of numbers starting with the prefix. */
	private static void waitRows(android.app.Activity screen, String prefix, int rows) throws Exception {
		ListView list = screen.findViewById(R.id.listView);
		// The adapter check must come first, because rows reads through the adapter. The
		// child-count check makes sure a row view is laid out whenever one is expected, so callers
		// can use getChildAt(0). With rows 0, Math.min makes that check always pass.
		waitFor(() -> list.getAdapter() != null && rows(screen, prefix, "threadid").size() == rows && list.getChildCount() >= Math.min(rows, 1));
	}

	/** The given column of the rows of numbers starting with the prefix. */
	private static List<String> rows(android.app.Activity screen, String prefix, String column) {
		ListView list = screen.findViewById(R.id.listView);
		List<String> l = new ArrayList<>();
		// Walks the adapter's items rather than the child views, so rows scrolled out of view
		// still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ContentValues row = (ContentValues) list.getAdapter().getItem(i);
			// String.valueOf turns a missing thread id into "null". Such a row then matches only
			// the empty prefix.
			if (String.valueOf(row.getAsString("threadid")).startsWith(prefix)) l.add(row.getAsString(column));
		}
		return l;
	}

	/** Long-presses the view (a list row when row >= 0, else the menu button) and chooses the item with that title from its context menu. */
	private static void pick(android.app.Activity screen, int row, int title) {
		// row is used as a child view index. It lines up with the adapter position from row() only
		// while the first item is the first child. A row of -1, from a number that is not listed,
		// opens the menu button instead.
		if (row >= 0) ((ListView) screen.findViewById(R.id.listView)).getChildAt(row).performLongClick();
		else screen.findViewById(R.id.imageViewMenu).performClick();
		// Pauses so the menu or context menu opened above is showing before choose looks for the
		// title.
		idle(100);
		choose(title);
	}

	/**
	 * Stores an incoming text on the number's thread with a fresh timestamp. The chat tab counts
	 * it as one new message, as the first test checks.
	 */
	private void received(String number, String text) {
		new MessageStore(app).insertMessageBasic(number, null, number, "", now(), text, null, -1, 0, false, "", number, false);
	}

	/** A received video: its file and the message that points at it. */
	private File video(String number) throws Exception {
		// Written to the app's files directory, so a delete test can check afterwards whether the
		// file still exists.
		File f = new File(app.getFilesDir(), number + ".3gp");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		// The message keeps the file's path; only through it can a thread delete reach the file.
		new MessageStore(app).insertMessageBasic(number, null, number, "", now(), "video", f.getPath(), 1, 0, false, "", number, false);
		return f;
	}

	/** The list row showing the number. */
	private static int row(android.app.Activity screen, String number) {
		// Searches every row, with the empty prefix. It returns -1 when the number is not listed.
		return rows(screen, "", "threadid").indexOf(number);
	}

	/** The stored calls of a number, as their types. */
	private String calls(String number) {
		List<String> l = new ArrayList<>();
		// Keeps only each call's status column, in the order loadCallLog returns them; for example
		// "[52]" after the missed call of a number is deleted.
		for (ContentValues c : new MessageStore(app).loadCallLog(app, -1, false, number, "")) l.add(c.getAsString("status"));
		return l.toString();
	}

	/** A call as PjsipCallback stores it: 51 missed, 53 incoming (from the number), 52 outgoing, 54 not answered (to it). */
	private void call(String number, int type) {
		// Missed and incoming calls pass the number as the first argument. Outgoing and unanswered
		// ones leave that null and pass the number as the second and third, matching the direction
		// in the comment above.
		if (type == 51 || type == 53) new MessageStore(app).insertCallLog(number, null, "", now(), "", type, "", 10);
		else new MessageStore(app).insertCallLog(null, number, number, now(), "", type, "", 10);
	}

	@Test
	public void chatTabListsConversationsNewestFirst() throws Exception {
		register("44", "7700900201");
		received("447700900301", "older text");
		// The number goes in the second argument instead of the first, so this is an outgoing
		// message. Stored after the received one, it sorts first.
		new MessageStore(app).insertMessageBasic(null, "447700900302", "447700900302", "", now(), "newer text", null, -1, 3, false, "u1", "", false);
		// The prefix matches both numbers of this test and none from other tests.
		ListView list = openInbox("44770090030", 2).findViewById(R.id.listView);
		assertEquals("447700900302", text(list, 0, R.id.textView));
		assertEquals("newer text", text(list, 0, R.id.textViewStatus));
		assertEquals("447700900301", text(list, 1, R.id.textView));
		assertEquals("older text", text(list, 1, R.id.textViewStatus));
		// Only the received thread carries the new-message count.
		assertEquals("1 new", text(list, 1, R.id.textViewCount));
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		register("44", "7700900202");
		received("447700900311", "one");
		received("447700900312", "two");
		InboxActivity inbox = openInbox("44770090031", 2);
		// The first click shows the search field, and the second click closes it and brings back
		// the full list.
		click(inbox.findViewById(R.id.btnSearch));
		TextView search = inbox.findViewById(R.id.textViewSearch);
		assertEquals(View.VISIBLE, search.getVisibility());
		// A fragment from the middle of the number is enough to match.
		search.setText("900311");
		waitRows(inbox, "44770090031", 1);
		assertEquals("[447700900311]", rows(inbox, "", "threadid").toString());
		click(inbox.findViewById(R.id.btnSearch));
		waitRows(inbox, "44770090031", 2);
	}

	@Test
	public void tabsSwitchByButtonAndBySwipe() throws Exception {
		register("44", "7700900203");
		received("447700900321", "chat");
		call("447700900322", 52);
		InboxActivity inbox = openInbox("44770090032", 1);
		// The voice tab lists calls instead of chats, so the outgoing call's number appears as a
		// row.
		click(inbox.findViewById(R.id.tabVoice));
		waitRows(inbox, "447700900322", 1);
		assertEquals("Calls", ((TextView) inbox.findViewById(R.id.textViewListTitle)).getText().toString());
		View empty = inbox.findViewById(R.id.emptySpaceView);
		// A press at x 50 and a move to x 400 make a 350-pixel drag to the right across the empty
		// area. Together with the click after it, this must bring back the chat tab, where
		// filterMode reads 0.
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 10, 0));
		click(empty);
		waitRows(inbox, "447700900321", 1);
		assertEquals(0, inbox.filterMode);
	}

	@Test
	public void callHistoryFilters() throws Exception {
		register("44", "7700900204");
		call("447700900331", 51);
		call("447700900332", 52);
		call("447700900333", 53);
		call("447700900334", 54);
		// Expects 0 rows because calls do not show on the chat tab.
		InboxActivity inbox = openInbox("44770090033", 0);
		click(inbox.findViewById(R.id.tabVoice));
		waitRows(inbox, "44770090033", 4);
		// The unanswered call was stored last, so it sorts first and shows the no-answer text.
		assertEquals(app.getString(R.string.noanswer), text(inbox.findViewById(R.id.listView), 0, R.id.textViewStatus));
		// The buttons are in the same order as call types 51 to 54, which were stored under
		// numbers ending in 1 to 4. Filter i therefore leaves only the number ending in i + 1; for
		// example, the missed filter leaves the number ending in 1.
		int[] buttons = { R.id.tabFilterMissed, R.id.tabFilterOutgoing, R.id.tabFilterIncoming, R.id.tabFilterNoAnswer };
		for (int i = 0; i < 4; i++) {
			click(inbox.findViewById(buttons[i]));
			// A final copy, because the lambda cannot capture the changing loop variable.
			final int n = i + 1;
			waitFor(() -> rows(inbox, "44770090033", "threadid").toString().equals("[44770090033" + n + "]"));
		}
		click(inbox.findViewById(R.id.tabFilterAll));
		waitRows(inbox, "44770090033", 4);
	}

	@Test
	public void callDetailsListAndDeleteOneCall() throws Exception {
		register("44", "7700900205");
		call("447700900341", 51);
		call("447700900341", 52);
		InboxActivity inbox = openInbox("447700900341", 0);
		click(inbox.findViewById(R.id.tabVoice));
		// The two calls of one number make a single row on the voice tab.
		waitRows(inbox, "447700900341", 1);
		pick(inbox, 0, R.string.call_history);
		CallLogActivity log = startedActivity(CallLogActivity.class);
		waitRows(log, "447700900341", 2);
		// The call log lists newest first: the outgoing call was stored after the missed one.
		assertEquals("[52, 51]", rows(log, "", "status").toString());
		((ListView) log.findViewById(R.id.listView)).getChildAt(0).performLongClick();
		// A long press on the first call, confirmed, removes only that call.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitRows(log, "447700900341", 1);
		assertEquals("[51]", rows(log, "", "status").toString());
	}

	@Test
	public void tappingAConversationOpensIt() throws Exception {
		register("44", "7700900206");
		received("447700900351", "hello there");
		InboxActivity inbox = openInbox("447700900351", 1);
		ListView list = inbox.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The conversation opens for a result, with the tapped number as the recipient extra.
		Intent next = Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent;
		assertEquals(HoudiniMmsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("447700900351", next.getStringExtra("recipient"));
		// Builds the chat from that exact intent and waits for the stored text to show there.
		HoudiniMmsActivity chat = Robolectric.buildActivity(HoudiniMmsActivity.class, next).setup().get();
		waitFor(() -> rows(chat, "", "msg").contains("hello there"));
	}

	@Test
	public void deletingAThreadWithOrWithoutItsAttachments() throws Exception {
		register("44", "7700900207");
		File kept = video("447700900361");
		File gone = video("447700900362");
		InboxActivity inbox = openInbox("44770090036", 2);
		// Confirming with the positive button deletes the thread and its attachment file.
		pick(inbox, row(inbox, "447700900362"), R.string.delete_messages);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitRows(inbox, "44770090036", 1);
		assertFalse(gone.exists());
		pick(inbox, row(inbox, "447700900361"), R.string.delete_messages);
		// The negative button still deletes the thread but keeps the file, as the check below
		// shows.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitRows(inbox, "44770090036", 0);
		assertTrue(kept.exists());
	}

	@Test
	public void deletingAllChatsThenAllCalls() throws Exception {
		register("44", "7700900208");
		File attachment = video("447700900371");
		received("447700900372", "text");
		call("447700900373", 53);
		InboxActivity inbox = openInbox("44770090037", 2);
		// A row of -1 opens the screen's menu button.
		pick(inbox, -1, R.string.delete_all);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The empty prefix means the whole chat list must empty, not just this test's rows.
		waitRows(inbox, "", 0);
		assertFalse(attachment.exists());
		click(inbox.findViewById(R.id.tabVoice));
		// Deleting all chats leaves the calls: the voice tab still shows the incoming one.
		waitRows(inbox, "447700900373", 1);
		pick(inbox, -1, R.string.delete_all);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitRows(inbox, "", 0);
	}

	@Test
	public void deletingTheFilteredCallsOfOneNumber() throws Exception {
		register("44", "7700900209");
		call("447700900381", 51);
		call("447700900381", 52);
		InboxActivity inbox = openInbox("447700900381", 0);
		click(inbox.findViewById(R.id.tabVoice));
		waitRows(inbox, "447700900381", 1);
		click(inbox.findViewById(R.id.tabFilterMissed));
		// Only the missed call remains in view before the delete.
		waitFor(() -> rows(inbox, "447700900381", "status").toString().equals("[51]"));
		pick(inbox, row(inbox, "447700900381"), R.string.delete);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitRows(inbox, "447700900381", 0);
		// The delete removes only the filtered missed call; the outgoing call is still stored.
		assertEquals("[52]", calls("447700900381"));
	}

	@Test
	public void markingOneThreadThenAllRead() throws Exception {
		register("44", "7700900210");
		received("447700900391", "a");
		received("447700900392", "b");
		InboxActivity inbox = openInbox("44770090039", 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification under id 255 is posted so the test can see whether marking as read
		// cancels it.
		nm.notify(255, new android.app.Notification());
		pick(inbox, row(inbox, "447700900392"), R.string.markAllAsRead);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The thread stored later sorts first and is now read (0), while the other still counts 1.
		waitFor(() -> rows(inbox, "44770090039", "cnt").toString().equals("[0, 1]"));
		assertNull(Shadows.shadowOf(nm).getNotification(255));
		pick(inbox, -1, R.string.markAllAsRead);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(inbox, "44770090039", "cnt").toString().equals("[0, 0]"));
		assertEquals(0, MessageStore.countUnread());
	}

	@Test
	public void cancellingEachConfirmationKeepsTheData() throws Exception {
		register("44", "7700900211");
		File attachment = video("447700900401");
		call("447700900402", 51);
		InboxActivity inbox = openInbox("447700900401", 1);
		pick(inbox, row(inbox, "447700900401"), R.string.delete_messages);
		// Neutral here, since both the positive and the negative button delete on this dialog.
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		pick(inbox, row(inbox, "447700900401"), R.string.markAllAsRead);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		pick(inbox, -1, R.string.delete_all);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		click(inbox.findViewById(R.id.tabVoice));
		waitRows(inbox, "447700900402", 1);
		pick(inbox, row(inbox, "447700900402"), R.string.delete);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		pick(inbox, -1, R.string.delete_all);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// Gives any wrongly started delete time to finish before the store is checked.
		idle(500);
		assertEquals("[51]", calls("447700900402"));
		click(inbox.findViewById(R.id.tabChat));
		waitRows(inbox, "447700900401", 1);
		// The chat thread is still unread, and its attachment file is still there.
		assertEquals("[1]", rows(inbox, "447700900401", "cnt").toString());
		assertTrue(attachment.exists());
	}

	@Test
	public void trafficLogShowsAndDeletes() throws Exception {
		// Logging is switched on before the service starts, so the registration requests are
		// recorded.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("uselog", true).commit();
		startService(); // the one the Inbox starts
		InboxActivity inbox = register("44", "7700900212");
		RoboMenu menu = new RoboMenu(inbox);
		inbox.onCreateOptionsMenu(menu);
		Shadows.shadowOf(inbox).clickMenuItem(R.id.itemLog);
		String log = ((TextView) dialog().findViewById(R.id.textmsg)).getText().toString();
		// The log text shown in the dialog includes the validation request made during
		// registration.
		assertTrue(log, log.contains("/ValidateMdn"));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// Closing with the negative button removes the stored "log" preference.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("log"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("uselog", false).commit();
		menu = new RoboMenu(inbox);
		inbox.onCreateOptionsMenu(menu);
		// Once uselog is off, the options menu no longer offers the log item.
		assertNull(menu.findItem(R.id.itemLog));
	}

	@Test
	public void quitStopsTheServices() throws Exception {
		InboxActivity inbox = register("44", "7700900213");
		pick(inbox, -1, R.string.quit);
		assertTrue(inbox.isFinishing());
		// Services are stopped in this order: NativeService first, then GCMIntentService.
		assertEquals(NativeService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(GCMIntentService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theMissedCallNotificationOpensTheMissedCalls() throws Exception {
		register("44", "7700900214");
		call("447700900411", 51);
		call("447700900412", 53);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(455, new android.app.Notification());
		// The missedcall extra opens the Inbox on the call list, filtered to missed calls.
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class).putExtra("missedcall", 1)).setup().get();
		waitRows(inbox, "44770090041", 1);
		assertEquals("[447700900411]", rows(inbox, "44770090041", "threadid").toString());
		assertEquals(51, inbox.filterType);
		// Opening this way also cancels the notification posted under id 455.
		assertNull(Shadows.shadowOf(nm).getNotification(455));
	}

	@Test
	public void longLastTextsAreCutShorterWithAnAttachment() throws Exception {
		register("44", "7700900215");
		// A 40-character text, long enough to be cut in both rows.
		String text = "0123456789012345678901234567890123456789";
		received("447700900421", text);
		new MessageStore(app).insertMessageBasic("447700900422", null, "447700900422", "", now(), text, "/sdcard/a.3gp", 1, 0, false, "", "447700900422", false);
		InboxActivity inbox = openInbox("44770090042", 2);
		// The row with the attachment sorts first and keeps 23 characters; the plain text keeps
		// 30. Both end with "...".
		assertEquals("[" + text.substring(0, 23) + "..., " + text.substring(0, 30) + "...]", rows(inbox, "44770090042", "msg").toString());
	}

	@Test
	public void searchingANameMatchesTheStartOfItsWords() throws Exception {
		register("44", "7700900216");
		// Names from the address book are searched as well as numbers.
		AddressBook.add("Jo Anne", "447700900431");
		AddressBook.add("Dana", "447700900432");
		received("447700900431", "hi");
		received("447700900432", "hello");
		InboxActivity inbox = openInbox("44770090043", 2);
		click(inbox.findViewById(R.id.btnSearch));
		((TextView) inbox.findViewById(R.id.textViewSearch)).setText("an");
		// "an" matches the start of the word "Anne" but not the "an" inside "Dana", so one row
		// remains.
		waitRows(inbox, "44770090043", 1);
		assertEquals("[Jo Anne]", rows(inbox, "44770090043", "fromname").toString());
	}
}
