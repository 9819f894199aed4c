/*
 * Persists and reads the app's messaging data in the SQLite database returned by
 * HoudiniApplication.getDatabaseHelper(). Messages and call log entries share the msg table, told
 * apart by iscall. Group members live in mygroup_contacts, contacts in many, and purchase, stats
 * and recent emoji rows in their own tables. Write methods build ContentValues or bound SQL and
 * log any exception instead of throwing. Read methods turn cursor rows into ContentValues lists
 * that list adapters and background loader runnables consume. Static caches for names, photos and
 * pending rows are shared by every instance, and calls that change unread flags are followed by
 * AppUtils.updateBadgeCount so the badge follows the table.
 */
package com.eldetor.pro.mms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MessageStore implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Written by refreshThreadView and refreshGroupView just before they start their loader
	 * thread. The filter is not among those runnables' constructor arguments, so this static field
	 * is the route it takes to them.
	 */
	static String threadFilter;

	public static ArrayAdapter<?> listAdapter = null;
	/**
	 * Holds the adapter that showMessageAdapter puts on the conversation list; clearAdapter sets
	 * it back to null.
	 */
	public ArrayAdapter adapter = null;
	/**
	 * 1024 * 1024 * 120 = 125,829,120 bytes. saveChargeStats writes this value as both the
	 * available byte count and the last charge byte count.
	 */
	public static int availableBytes = (1024 * 1024) * 120;
	/**
	 * Number of days that saveChargeStats adds to the current time to form the stats end date.
	 */
	public static int chargeDays = 30;

	public static Thread loaderThread = null;
	public static Boolean loading = false;

	private ArrayList<ContentValues> pendingRows = new ArrayList<ContentValues>();
	/**
	 * refreshMessagesAsync adds one random UUID string here for each load it starts; the queue
	 * type allows other threads to read or remove ids while loads are running.
	 */
	public ConcurrentLinkedQueue<String> pendingTaskIds = new ConcurrentLinkedQueue<String>();

	/**
	 * Synchronized list wrapper around pendingList, set up in the static block below.
	 * loadThreadList and loadCallLog append a row's ContentValues here when its number has no
	 * entry in bitmapCache.
	 */
	static List pendingThreads;
	static Object lock = new Object();
	private static ArrayList pendingList = new ArrayList();

	/**
	 * Photo cache keyed by trimmed phone number. loadContactPhoto reads it, and getPhotoCache
	 * hands the same map to callers.
	 */
	private static HashMap bitmapCache = new HashMap();
	/**
	 * Maps a thread id or phone number to the result of HoudiniMmsActivity.lookupContactName, null
	 * and empty results included. This lets each number be looked up once per process and reused
	 * by the thread list and call log loaders.
	 */
	private static HashMap nameCache = new HashMap();

	/**
	 * Set at the start of every loadConversation call, even when the thread id is empty and
	 * nothing is loaded.
	 */
	private String currentThreadId = "";

	/**
	 * Reset to false when loadThreadList or loadCallLog begins walking a non-empty result, then
	 * set to true as soon as any row is queued in pendingThreads.
	 */
	boolean listChanged = false;

	Context appContext;

	int pendingStatus = -1;
	int retryCount = 0;

	boolean cancelled = false;

	Thread workerThread = null;



	static {
		// pendingThreads wraps the same list object as pendingList, so every access that goes
		// through pendingThreads is synchronized on the wrapper.
		pendingThreads = Collections.synchronizedList(pendingList);
	}

	/**
	 * The context kept here is used later for badge updates, string resources, toasts and the send
	 * tone.
	 */
	public MessageStore(Context context) {
		this.appContext = context;
	}

	public static void addGroup(String Uid, String name) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// The name is cut to its first 100 characters before it is stored. A null name
				// throws here, inside the try block, so it ends up logged and no row is added.
				String newname = name;
				if (newname.length() > 100) {
					newname = newname.substring(0, 100);
				}

				// Open record
				ContentValues map = new ContentValues();
				map.put("uid", Uid);
				map.put("name", newname);
				// insertOrThrow raises on a constraint failure instead of returning -1, and the
				// catch below logs that failure.
				dbEnc.insertOrThrow("mygroup", null, map);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}


	public final void clearAdapter() {
		this.adapter = null;
	}



	public static void noOp() {
	}


	/**
	 * Stores the downloaded bytes as a blob and sets attachment_downloaded to 1 on every msg row
	 * whose attachment_url or attachment_path equals url. When no row matches, nothing changes and
	 * nothing is reported.
	 */
	public static void saveAttachment(byte[] b, String url) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				ContentValues map = new ContentValues();
				map.put("attachment", b);
				map.put("attachment_downloaded", 1);
				dbEnc.update("msg", map, "attachment_url=? OR attachment_path = ?", new String[]{url, url});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * Matches attachment_url only, unlike saveAttachment, which also accepts a match on
	 * attachment_path. The blob column is left as it is.
	 */
	public static void markAttachmentDownloaded(String url) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				ContentValues map = new ContentValues();
				map.put("attachment_downloaded", 1);
				dbEnc.update("msg", map, "attachment_url=?", new String[]{url});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * Rewrites the display name on every message row of the thread. Call log rows (iscall = 1) in
	 * the same thread keep their name.
	 */
	public static void updateFromName(String threadID, String name) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();
				String query = "update msg set fromname=? where threadid=? and iscall = 0";
				dbEnc.execSQL(query, new Object[]{name, threadID});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * Deletes any existing member row with the same did before inserting, so adding a number twice
	 * leaves one row. Returns the new row id, or -1 when the insert failed; in that case the
	 * earlier row is already gone and the number is absent.
	 */
	public static long addGroupContact(String did, String threadid, String status, String contact_name, String contact_id) {
		removeGroupContact(did);
		long result = -1;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				ContentValues map = new ContentValues();
				map.put("did", did);
				map.put("threadid", threadid);
				map.put("status", status);
				// New member rows start with soap set to -1.
				map.put("soap", -1);
				map.put("contact_name", contact_name);
				map.put("contact_id", contact_id);
				result = dbEnc.insertOrThrow("mygroup_contacts", null, map);
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return result;
	}

	public static void removeGroupContact(String did) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.delete("mygroup_contacts", "did=?", new String[]{did});
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * The member entry stored under a short number takes the completed full number.
	 */
	public final void updateGroupContactNumber(String number, String fullNumber) {
		// Every mygroup_contacts row whose did equals number is rewritten to fullNumber. Rows
		// already stored under fullNumber are not touched, so after the update both rows can carry
		// the same did.
		try {
			ContentValues map = new ContentValues();
			map.put("did", fullNumber);
			HoudiniApplication.getDatabaseHelper().getWritableDatabase().update("mygroup_contacts", map, "did=?", new String[]{number});
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}
	}

	/**
	 * Removes all group member rows. An empty where clause makes SQLiteDatabase.delete run without
	 * a WHERE.
	 */
	public static void clearGroupContacts() {
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.delete("mygroup_contacts", "", null);
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
	}

	/**
	 * Keeps at most one purchase row: the table is emptied and then the new row is inserted. The
	 * two booleans are stored as 1 and 0.
	 */
	public static void saveGooglePlayPurchase(String productId, String token, boolean serverNotified, boolean isSubscription) {
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.delete("googleplay", "", null);

				String q = "insert into googleplay ( productid, subscriptiontoken, servernotified, issubscription ) values ( ?, ?, ?, ? )";
				dbEnc.execSQL(q, new Object[]{productId, token, serverNotified ? 1 : 0, isSubscription ? 1 : 0});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
	}

	/**
	 * Reads the first purchase row into a map of productid, subscriptiontoken and two booleans.
	 * Returns null when the table is empty or the read fails.
	 */
	public static ContentValues loadGooglePlayPurchase() {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		Cursor cursor = null;
		ContentValues map = null;
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				cursor = dbEnc.query(true, "googleplay", new String[]{
						"productid", "subscriptiontoken", "servernotified", "issubscription"
				}, null, null, null, null,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						map = new ContentValues();
						map.put("servernotified", cursor.getInt(cursor.getColumnIndex("servernotified")) == 1);
						map.put("productid", cursor.getString(cursor.getColumnIndex("productid")));
						map.put("subscriptiontoken", cursor.getString(cursor.getColumnIndex("subscriptiontoken")));
						// A NULL issubscription value reads as true, so a row stored without that
						// column is treated as a subscription.
						if (cursor.isNull(cursor.getColumnIndex("issubscription"))) {
							map.put("issubscription", Boolean.valueOf(true));
						} else {
							map.put("issubscription", Boolean.valueOf(cursor.getInt(cursor.getColumnIndex("issubscription")) == 1));
						}

					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return map;

	}

	/**
	 * Builds the current time and a second time shifted by chargeDays, formats both with the
	 * yyyy-MM-dd kk:mm:ss pattern, and replaces the stats row through replaceStats. The returned
	 * map is the one replaceStats filled.
	 */
	public final ContentValues saveChargeStats() {

		int available = availableBytes; // 125829120;
		int days = chargeDays;

		DateFormat df = new DateFormat();

		Date today = new Date(System.currentTimeMillis());
		Date future = new Date(System.currentTimeMillis() + (days * 24 * 60 * 60 * 1000));
		String day = df.format("yyyy-MM-dd kk:mm:ss", today).toString();
		String day2 = df.format("yyyy-MM-dd kk:mm:ss", future).toString();

		final MessageStore ms = new MessageStore(appContext);
		return replaceStats(available, day2, available, day);

	}

	/**
	 * Leaves mystats with a single row: every row is deleted and then one is inserted from the
	 * arguments.
	 */
	private static ContentValues replaceStats(int available, String enddate, int chargebytes, String chargedate) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		ContentValues values = new ContentValues();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.delete("mystats", null, null);

				values.put("enddate", enddate);
				values.put("lastchargebytes", chargebytes);
				values.put("lastchargedate", chargedate);
				values.put("availablebytes", available);

				dbEnc.insertOrThrow("mystats", null, values);
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		// The values map is returned even when the insert failed, as long as the puts above ran.
		// If getWritableDatabase itself threw, the map comes back empty.
		return values;
	}


	/**
	 * Clears the unread flag of a single row, then refreshes the badge count so it reflects the
	 * change.
	 */
	public final void markRead(final long rowid) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.execSQL("update msg set new=0 where rowid=" + rowid);

				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}

		} finally {

		}

	}

	/**
	 * Passes arguments to saveMessage by position, and saveMessage's order differs. The recipient
	 * column is stored as null, recipient becomes the thread id, the stored status is 0 and the
	 * status argument ends up in transfertype. message_id becomes the external id used for
	 * duplicate checks.
	 */
	public final long insertMessage(String sender, String recipient,
									String subject, String day, String box_name, String media_url,
									int i, String message_id, String from_recipient, boolean isnew,
									String external_id, String senderFromName, String senderfrom,
									int status) {
		return saveMessage(sender, null, recipient, subject, day, box_name,
				media_url, i, 0, true, message_id, from_recipient,
				isnew, external_id, senderFromName, senderfrom, 0, 0, 0, 0,
				true, status);
	}

	/**
	 * Arguments are forwarded by position into a parameter list that is laid out differently. For
	 * example, subject lands in saveMessage's threadid, day in subject and box_name in the
	 * timestamp slot. Compare both lists before changing either signature.
	 */
	public final long insertMessageWithType(String sender, String recipient,
											String subject, String day, String box_name, String media_url,
											String message_id, int i, int status, boolean soap,
											String external_id, String senderFromName, boolean isnew,
											String from_recipient, String senderfrom, String attachment_url,
											int attachment_downloaded) {
		return saveMessage(sender, recipient, subject, day, box_name,
				media_url, message_id, i, status, soap, external_id,
				senderFromName, isnew, from_recipient, senderfrom,
				attachment_url, attachment_downloaded, 0, 0, 0, true, 1);
	}

	/**
	 * Delegates to insertMessageWithType, reusing sender, from_recipient and message_id for
	 * several of its parameters, and always passes attachment_downloaded as 1.
	 */
	public final long insertMessageBasic(String sender, String recipient,
										 String subject, String day, String box_name, String media_url,
										 String message_id, int i, int status, boolean soap,
										 String senderFromName, String from_recipient, boolean isgroup) {
		return insertMessageWithType(sender, recipient, subject, day, box_name,
				media_url, message_id, i, status, soap, senderFromName,
				from_recipient, isgroup, sender, from_recipient, message_id, 1);
	}

	/**
	 * Traced through saveMessage: iscall is 1, calltype 1, callid becomes the stored status, and
	 * anti is stored as callduration. Because senderfrom receives sender, the thread id is
	 * replaced by the trimmed sender whenever sender is non-empty. subject serves as the external
	 * id, so a second call log with the same non-empty subject is skipped.
	 */
	public final long insertCallLog(String sender, String recipient,
									String subject, String timestamp, String status, int callid, String threadID, int anti) {

		return saveMessage(sender, recipient, subject, "", timestamp, status,
				"", 0, callid, true, subject,
				threadID, false, threadID, sender, "", 0, 1, 1, anti, true, 1);
	}


	/**
	 * The method is synchronized on this instance, so the duplicate check and the insert of one
	 * caller finish before another caller on the same object starts. It returns the new row id, or
	 * -1 for a skipped duplicate or a failed insert.
	 */
	public final synchronized long saveMessage(String sender, String recipient,
											   String threadid, String subject, String day, String box_name,
											   String media_url, int status_id, int status, boolean soap,
											   String external_id, String senderFromName, boolean isnew,
											   String from_recipient, String senderfrom, String attachment_url,
											   int attachment_downloaded, int iscall, int calltype, int callduration, boolean isunread, int transfertype) {



		long addedRowId = -1;

		// external_id must not be null, because its length is read here before any try block. An
		// empty external id or a null sender skips the duplicate check entirely.
		if (external_id.length() > 0 && sender != null) {

			// Skip a message already stored under the same external id
			if (!sender.equalsIgnoreCase(NativeService.realmDn)) {
				// Messages whose sender equals NativeService.realmDn are stored even when their
				// external id already exists.
				if (findRowIdByExternalId(external_id) > -1) {
					return -1;
				}
			}

		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				final ContentValues map = new ContentValues();

				if (sender != null) {
					map.put("sender", sender.trim());
				}

				if (recipient != null) {
					recipient = recipient.trim();
				}

				// Call rows take their thread id from senderfrom when it is non-empty, and
				// otherwise from the trimmed recipient. The threadid argument is ignored for them.
				if (iscall == 1) {

					if (senderfrom != null && senderfrom.length() != 0) {
						threadid = senderfrom;
					} else {
						threadid = recipient;
					}
				}

				map.put("recipient", recipient);
				map.put("subject", subject);
				map.put("timestamp", day);
				map.put("attachment_path", media_url);
				map.put("attachment_type", status_id);
				map.put("msg", box_name);
				map.put("threadid", threadid.trim());
				map.put("status", status);
				// The isunread argument fills the new column. The isnew argument is written to
				// isgroup two lines below.
				map.put("new", isunread);
				map.put("soap", soap ? 1 : 0);
				map.put("external_id", external_id);
				map.put("fromname", senderFromName);
				map.put("isgroup", isnew ? 1 : 0);
				map.put("senderFrom", senderfrom);
				map.put("senderFromName", from_recipient);
				map.put("attachment_url", attachment_url);
				map.put("attachment_downloaded", attachment_downloaded);
				map.put("iscall", iscall);
				map.put("calltype", calltype);
				map.put("callduration", callduration);
				map.put("transfertype", transfertype);

				// Saving a message into a thread removes that thread id from hiddenThreads, so a
				// hidden conversation shows up again once a new message arrives.
				hiddenThreads.remove(threadid.trim());

				addedRowId = dbEnc.insertOrThrow("msg", null, map);

				// The badge is recomputed only for unread rows.
				if (isunread) {
					AppUtils.updateBadgeCount(appContext);
				}

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		// Runs for attachment type 0 whether or not the insert succeeded, since it sits outside
		// the try block.
		if (status_id == 0) {

			AppUtils.saveCompressedImage(media_url, attachment_url);
		}

		// Status 2 reloads the row just written and raises a notification from its text and
		// recipient. If the insert failed, loadMessage(-1) returns an empty map, and any exception
		// from the notification call is ignored.
		if (status == 2) {

			ContentValues map = loadMessage(addedRowId);

			try {

				AppUtils.showMessageNotification(
						NativeService.context,
						map.getAsString("msg"),
						map.getAsString("recipient"),
						map.getAsString("fromname"),
						isnew, true);

			} catch (Exception ex) {
			}

		}

		return addedRowId;
	}

	/**
	 * When deleteAttachment is set, the local file is removed first, but only for attachment types
	 * 1, 6 and 2. Image rows (type 0) keep their file.
	 */
	public final void deleteMessage(long rowid, boolean deleteAttachment) {

		if (deleteAttachment) {
			ContentValues map = loadMessage(rowid);
			String uri = map.getAsString("attachment_path");
			try {

				// loadMessage returns attachment_type as a string, and getAsInteger converts it. A
				// missing row gives null here, and the unboxing throws into the outer catch, so
				// only the file step is skipped and the row delete below still runs.
				int status = map.getAsInteger("attachment_type");
				if (status == 1 || status == 6 || status == 2) {
					File file = new File(uri);
					try {
						file.delete();
					} catch (Exception ex) {

						Crittercism.logHandledException(ex);
					}
				}
			} catch (Exception ex) {

				Crittercism.logHandledException(ex);
			}

		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();


				// rowid is a long, so the concatenated clause holds only digits.
				dbEnc.delete("msg", "rowid=" + rowid, null);

				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * IDs must be a non-empty, comma-terminated list of row ids, for example "12,15,".
	 */
	public final void deleteMessages(String IDs, boolean deleteAttachment) {

		if (deleteAttachment) {

			// String.split drops trailing empty strings, so "12,15," gives the two ids 12 and 15.
			String[] msgIDS = IDs.split(",");

			for (int i = 0; i < msgIDS.length; i++) {

				ContentValues map = loadMessage(Long.parseLong(msgIDS[i].toString()));
				String uri = map.getAsString("attachment_path");
				try {

					int status = map.getAsInteger("attachment_type");
					if (status == 1 || status == 6 || status == 2) {
						File file = new File(uri);
						try {
							file.delete();
						} catch (Exception ex) {

							Crittercism.logHandledException(ex);
						}
					}
				} catch (Exception ex) {

					Crittercism.logHandledException(ex);
				}


			}
		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		// Removes the trailing comma before building the IN list, so "12,15," becomes IN (12,15 ).
		// An empty IDs string throws here, before the try block.
		String IDSTrimmed = IDs.substring(0, IDs.length() - 1);

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();


				dbEnc.delete("msg", "rowid IN (" + IDSTrimmed + " )", null);

				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	public final void deleteCallLogs(int callType, String threadId) {


		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();


				// callType -1 removes both call types 1 and 2 for the thread. Any other value
				// (a call filter, 51 to 54) removes just the calls stored with that status.
				if (callType == -1) {
					dbEnc.delete("msg", "threadid=? and iscall = 1 and (calltype = 1 or calltype = 2)", new String[]{threadId});
				} else {
					dbEnc.delete("msg", "threadid=? and iscall = 1 and (status =  " + callType + ")", new String[]{threadId});
				}

				// The badge is refreshed after either delete branch, even though only call rows
				// were removed.
				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * Same flow as addGroupContact, applied to the many table: any row with the same did is
	 * deleted, a new row is inserted with soap -1, and the new row id or -1 is returned.
	 */
	public static long addContactEntry(String did, String threadid, String status, String contact_name, String contact_id) {
		removeContactEntry(did);
		long result = -1;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				ContentValues map = new ContentValues();
				map.put("did", did);
				map.put("threadid", threadid);
				map.put("status", status);
				map.put("soap", -1);
				map.put("contact_name", contact_name);
				map.put("contact_id", contact_id);
				result = dbEnc.insertOrThrow("many", null, map);
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return result;
	}

	public static void removeContactEntry(String did) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				dbEnc.delete("many", "did=?", new String[]{did});
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	public static void clearContactEntries(String threadID) {
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// An empty thread id clears the whole many table. A null thread id throws inside
				// the try block and is only logged.
				if (threadID.length() > 0) {
					dbEnc.delete("many", "threadid=?", new String[]{threadID});
				} else {
					dbEnc.delete("many", "", null);
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
	}

	/**
	 * Never returns null. When no row matches or the read fails, the map is simply empty. Most
	 * columns are copied as strings, except rowid (long) and isgroup (int), which is why callers
	 * convert with getAsInteger.
	 */
	public static ContentValues loadMessage(long rowId) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		Cursor cursor = null;
		ContentValues map = new ContentValues();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				// fromname is not among the selected columns, so maps built here never contain it.
				cursor = dbEnc.query(true, "msg", new String[]{"isgroup", "rowid", "sender",
						"recipient", "subject", "timestamp", "msg",
						"attachment_path", "attachment_type",
						"status", "soap", "new"}, "rowid=" + rowId, null,
						null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						map.put("rowid", cursor.getLong(cursor.getColumnIndex("rowid")));
						map.put("sender", cursor.getString(cursor.getColumnIndex("sender")));
						map.put("recipient", cursor.getString(cursor.getColumnIndex("recipient")));
						map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
						map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
						map.put("attachment_path", cursor.getString(cursor.getColumnIndex("attachment_path")));
						map.put("attachment_type", cursor.getString(cursor.getColumnIndex("attachment_type")));
						map.put("msg", cursor.getString(cursor.getColumnIndex("msg")));
						map.put("status", cursor.getString(cursor.getColumnIndex("status")));
						map.put("new", cursor.getString(cursor.getColumnIndex("new")));
						map.put("soap", cursor.getString(cursor.getColumnIndex("soap")));
						map.put("isgroup", cursor.getInt(cursor.getColumnIndex("isgroup")));

					}
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Same mapping as loadMessage, keyed by external_id instead of rowid. When several rows share
	 * the id, only the first one returned is used, and an empty map means no match.
	 */
	private static ContentValues loadMessageByExternalId(String id) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		Cursor cursor = null;
		ContentValues map = new ContentValues();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				cursor = dbEnc.query(true, "msg", new String[]{
						"rowid", "sender", "recipient", "subject",
						"timestamp", "msg", "attachment_path",
						"attachment_type", "status", "soap", "new", "isgroup"
				}, "external_id=?", new String[]{id},
						null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						map.put("rowid", cursor.getLong(cursor.getColumnIndex("rowid")));
						map.put("sender", cursor.getString(cursor.getColumnIndex("sender")));
						map.put("recipient", cursor.getString(cursor.getColumnIndex("recipient")));
						map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
						map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
						map.put("attachment_path", cursor.getString(cursor.getColumnIndex("attachment_path")));
						map.put("attachment_type", cursor.getString(cursor.getColumnIndex("attachment_type")));
						map.put("msg", cursor.getString(cursor.getColumnIndex("msg")));
						map.put("status", cursor.getString(cursor.getColumnIndex("status")));
						map.put("new", cursor.getString(cursor.getColumnIndex("new")));
						map.put("soap", cursor.getString(cursor.getColumnIndex("soap")));
						map.put("isgroup", cursor.getInt(cursor.getColumnIndex("isgroup")));


					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return map;
	}

	/**
	 * Builds one summary row per thread for the conversation list. Each row holds the unread sum
	 * (cnt), the latest timestamp, the isgroup flag, a display name and a preview of the latest
	 * non-call message. Rows that fail the text filter are left out.
	 */
	public final ArrayList<ContentValues> loadThreadList(Context context, String filter, boolean include_group) {

		AppUtils.releaseMediaResources();

		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		ArrayList<ContentValues> messages = new ArrayList<ContentValues>();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();
				// With include_group set, only rows with isgroup = 0 are grouped, and call rows
				// are included. Otherwise all non-call rows are grouped, group threads included.
				// Both queries order threads newest first.
				if (include_group) {
					cursor = dbEnc.rawQuery(
							"select threadid, sum(ifnull(new,0)) as cnt, max(timestamp) as timestamp, max(isgroup) as isgroup from msg where isgroup = 0 group by threadid order by timestamp desc, rowid desc",
							null);
				} else {
					cursor = dbEnc.rawQuery(
							"select threadid, sum(ifnull(new,0)) as cnt, max(timestamp) as timestamp, max(isgroup) as isgroup from msg where iscall=0 group by threadid order by timestamp desc, rowid desc",
							null);
				}
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						listChanged = false;

						do {

							String ID = cursor.getString(cursor.getColumnIndex("threadid"));
							String cnt = cursor.getString(cursor.getColumnIndex("cnt"));
							String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
							int isgroup = cursor.getInt(cursor.getColumnIndex("isgroup"));

							ID.getBytes();

							String ID2 = cursor.getString(cursor.getColumnIndex("threadid"));
							ContentValues values = new ContentValues();

							// Group threads are named after the latest non-empty fromname among
							// their messages. Other threads use the contact name for the id, or
							// the id itself when no name is found.
							if (isgroup == 1) {

								Cursor cursor2 = dbEnc.rawQuery("select fromname from msg where iscall=0 and threadid=? and fromname<>'' order by timestamp desc limit 1", new String[]{ID});
								if (cursor2.moveToFirst()) {
									values.put("fromname", cursor2.getString(cursor2.getColumnIndex("fromname")));
								}
								cursor2.close();

							} else {

								String rec = null;
								// Names come from nameCache when present. Otherwise one contact
								// lookup runs and its result is cached, null included.
								if (nameCache.containsKey(ID)) {
									rec = (String) nameCache.get(ID);
								} else {
									rec = HoudiniMmsActivity.lookupContactName(context, ID);
									nameCache.put(ID, rec);

									AppUtils.releaseMediaResources();
									// After each uncached lookup the loop pauses for 20 ms. A
									// cached name adds no delay.
									Thread.sleep(20);
								}

								if (rec != null && rec.length() > 0) {
									values.put("fromname", rec);
								} else {
									values.put("fromname", ID);
								}

							}
							values.put("recipient", ID);
							values.put("cnt", cnt);
							values.put("timestamp", timestamp);
							values.put("isgroup", isgroup);
							values.put("threadid", ID2);

							Cursor cursor2 = dbEnc.rawQuery("select msg, attachment_type, attachment_path, status from msg where iscall=0 and threadid=? order by timestamp desc limit 1", new String[]{ID});
							if (cursor2.moveToFirst()) {
								String msg = cursor2.getString(cursor2.getColumnIndex("msg"));
								String atty = cursor2.getString(cursor2.getColumnIndex("attachment_type"));
								String uri = cursor2.getString(cursor2.getColumnIndex("attachment_path"));
								Integer status = cursor2.getInt(cursor2.getColumnIndex("status"));

								String newStr = msg.replace("\r", "");
								newStr = newStr.replace("\n", ".");
								// Carriage returns are dropped and line feeds become dots, then
								// the preview is cut. Rows whose attachment type is not "-1" keep
								// 23 characters plus "...", others keep 30. For example, a
								// 40-character text without attachment becomes 33 characters, and
								// a 25-character text with attachment type 0 becomes 26.
								if (!atty.contentEquals("-1") && newStr.length() > 23) {
									newStr = newStr.substring(0, 23);
									newStr += "...";
								} else if (newStr.length() > 30) {
									newStr = newStr.substring(0, 30);
									newStr += "...";
								}

								values.put("msg", newStr);

								values.put("attachment_type", atty);
								values.put("attachment_path", uri);
								values.put("status", status);
							}
							cursor2.close();

							// Queues the row in pendingThreads when the thread id has no cached
							// photo.
							if (bitmapCache.containsKey(ID) == false && pendingThreads.contains(ID) == false) {
								listChanged = true;
								pendingThreads.add(values);
							}

							// A filter made only of digits matches when it appears anywhere in the
							// name or the thread id. Any other filter has to start the name or
							// start a word after a space, so "jo" matches "John Smith" and "Mary
							// Jones" but not "Bojo".
							if (filter.length() > 0) {
								if (filter.matches("[0-9]+")) {
									// ID numbers -- show all numbers containing
									if (values.getAsString("fromname").toLowerCase().contains(filter.toLowerCase())
											|| values.getAsString("threadid").toLowerCase().contains(filter.toLowerCase())) {
										messages.add(values);
									}

								} else {
									// Text -- show contacts beginning with
									if (values.getAsString("fromname").toLowerCase().startsWith(filter.toLowerCase())
											|| values.getAsString("fromname").toLowerCase().contains(" " + filter.toLowerCase())) {
										messages.add(values);
									}
								}

							} else {
								messages.add(values);
							}

						} while (cursor.moveToNext());

					}
				}
			} catch (Exception e) {

				// On failure, the rows collected so far are still returned, because messages is
				// returned after the finally block.
				Crittercism.logHandledException(e);
				String message = "11: " + e.getMessage();
				AppUtils.releaseMediaResources();
			}
		} finally {
			AppUtils.releaseMediaResources();
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					String message = "22: " + ex.getMessage();
					AppUtils.releaseMediaResources();
					Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return messages;
	}

	// fill in rows for autocompletion
	public final ArrayList<ContentValues> searchPhonebook(String search_text, HashSet existingContactIds) {

		// Searches the platform contacts provider for rows to offer in autocompletion. Results
		// have the same keys as loadThreadList rows, so the same adapters can show them.
		ArrayList<ContentValues> results = new ArrayList<ContentValues>();

		// Quotes in the search text are doubled for the SQL literals
		if (search_text != null) {
			search_text = search_text.replace("'", "''");
		}

		// Only visible contacts that have a phone number are considered. With search text, a
		// contact matches when its name starts with the text, a word in its name starts with it,
		// or its number contains it once + . - ( ) space and @ are removed.
		String sql = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1 and in_visible_group='1'";
		String columns[] = new String[2];
		columns[0] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		columns[1] = ContactsContract.CommonDataKinds.Phone.NUMBER;

		if (search_text != null) {
			sql += " and (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '" + search_text + "%' OR " +
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '% " + search_text + "%' OR " +
					"replace(replace(replace(replace(replace(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','')" +
					" like '%" + search_text + "%')";
		}
		Date dt = new Date();
		DateFormat df = new DateFormat();
		String dt2 = df.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()).toString();

		HashSet lines = new HashSet();
		Cursor c = null;
		try {
			c = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, sql, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					String contactphone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();

					contactphone = AppUtils.stripNonAscii(AppUtils.stripPhoneFormatting(contactphone).trim());
					// Each number is normalised and then deduplicated within this call. Numbers in
					// existingContactIds, such as those already shown from stored threads, are
					// left out.
					if (lines.contains(contactphone)) {
						// Skip
					} else {

						if (existingContactIds.contains(contactphone)) {
							// Skip
						} else {
							lines.add(contactphone);

							values.put("fromname", contactname);
							values.put("recipient", contactphone);
							values.put("cnt", "-1");
							values.put("timestamp", dt2);
							values.put("isgroup", "0");
							values.put("threadid", "");
							// cnt "-1" and an empty threadid mark these as phonebook entries
							// rather than stored conversations. The preview text comes from the
							// phonebook_contact string resource.
							values.put("msg", appContext.getResources().getString(R.string.phonebook_contact));
							values.put("attachment_type", -1);
							values.put("attachment_path", "");
							values.put("status", 0);
							results.add(values);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {

			// If the first query throws, the search is retried without the phone-number and
			// visible-group conditions and with a plain name sort. Numbers already added before
			// the failure stay in lines, so they are not added twice. An exception from this
			// second query is not caught here and reaches the caller.
			if (search_text != null) {
				sql = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '" + search_text + "%' OR " +
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '% " + search_text + "%' OR " +
						"replace(replace(replace(replace(replace(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','')" +
						" like '%" + search_text + "%'";
			} else {
				sql = "";
			}

			c = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, sql, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					String contactphone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();

					contactphone = AppUtils.stripNonAscii(AppUtils.stripPhoneFormatting(contactphone).trim());
					if (lines.contains(contactphone)) {
						// Skip
					} else {

						if (existingContactIds.contains(contactphone)) {
							// Skip
						} else {
							lines.add(contactphone);

							values.put("fromname", contactname);
							values.put("recipient", contactphone);
							values.put("cnt", "-1");
							values.put("timestamp", dt2);
							values.put("isgroup", "0");
							values.put("threadid", "");
							values.put("msg", appContext.getResources().getString(R.string.phonebook_contact));
							values.put("attachment_type", -1);
							values.put("attachment_path", "");
							values.put("status", 0);
							results.add(values);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return results;
	}


	// fill in rows for autocompletion
	public final ArrayList<ContentValues> searchPhonebookForCall(String search_text, HashSet existingContactIds, int calltype) {

		// Same phonebook search and fallback as searchPhonebook, but each row also carries the
		// keys of a loadCallLog row, so call list adapters can show it.
		ArrayList<ContentValues> results = new ArrayList<ContentValues>();

		// Quotes in the search text are doubled for the SQL literals
		if (search_text != null) {
			search_text = search_text.replace("'", "''");
		}

		String sql = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1 and in_visible_group='1'";
		String columns[] = new String[2];
		columns[0] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		columns[1] = ContactsContract.CommonDataKinds.Phone.NUMBER;

		if (search_text != null) {
			sql += " and (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '" + search_text + "%' OR " +
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '% " + search_text + "%' OR " +
					"replace(replace(replace(replace(replace(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','')" +
					" like '%" + search_text + "%')";
		}
		Date dt = new Date();
		DateFormat df = new DateFormat();
		String dt2 = df.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()).toString();

		HashSet lines = new HashSet();
		Cursor c = null;
		try {
			c = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, sql, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					String contactphone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();

					contactphone = AppUtils.stripNonAscii(AppUtils.stripPhoneFormatting(contactphone).trim());
					if (lines.contains(contactphone)) {
						// Skip
					} else {

						if (existingContactIds.contains(contactphone)) {
							// Skip
						} else {
							lines.add(contactphone);

							values.put("fromname", contactname);
							values.put("recipient", contactphone);
							values.put("cnt", "-1");
							values.put("timestamp", dt2);
							values.put("isgroup", "0");
							values.put("threadid", "");
							values.put("msg", appContext.getResources().getString(R.string.phonebook_contact));
							values.put("attachment_type", -1);
							values.put("attachment_path", "");
							// Status -2 sets these rows apart from stored call log rows, and
							// calltype is copied from the argument.
							values.put("status", -2);

							// This second put replaces the empty threadid set above, so these rows
							// carry the literal text, as do rowid and external_id below.
							// callduration is fixed at 10.
							values.put("threadid", "threadID");
							values.put("subject", "");
							values.put("sender", contactphone);
							values.put("rowid", "rowId");
							values.put("new", false);
							values.put("soap", false);
							values.put("rowcount", 1);
							values.put("external_id", "external_id");
							values.put("senderfromname", contactname);
							values.put("senderfrom", contactphone);
							values.put("attachment_url", "");
							values.put("attachment_downloaded", true);
							values.put("attachment", "");
							values.put("callduration", 10);
							values.put("calltype", calltype);
							results.add(values);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {

			if (search_text != null) {
				sql = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '" + search_text + "%' OR " +
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like '% " + search_text + "%' OR " +
						"replace(replace(replace(replace(replace(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','')" +
						" like '%" + search_text + "%'";
			} else {
				sql = "";
			}

			c = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, sql, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (c.moveToFirst()) {
				do {
					ContentValues values = new ContentValues();
					String contactphone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();

					contactphone = AppUtils.stripNonAscii(AppUtils.stripPhoneFormatting(contactphone).trim());
					if (lines.contains(contactphone)) {
						// Skip
					} else {

						if (existingContactIds.contains(contactphone)) {
							// Skip
						} else {
							lines.add(contactphone);

							values.put("fromname", contactname);
							values.put("recipient", contactphone);
							values.put("cnt", "-1");
							values.put("timestamp", dt2);
							values.put("isgroup", "0");
							values.put("threadid", "");
							values.put("msg", appContext.getResources().getString(R.string.phonebook_contact));
							values.put("attachment_type", -1);
							values.put("attachment_path", "");
							values.put("status", -2);

							values.put("threadid", "threadID");
							values.put("subject", "");
							values.put("sender", contactphone);
							values.put("rowid", "rowId");
							values.put("new", false);
							values.put("soap", false);
							values.put("rowcount", 1);
							values.put("external_id", "external_id");
							values.put("senderfromname", contactname);
							values.put("senderfrom", contactphone);
							values.put("attachment_url", "");
							values.put("attachment_downloaded", true);
							values.put("attachment", "");
							values.put("callduration", 10);
							values.put("calltype", calltype);
							results.add(values);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return results;
	}

	public final ArrayList<ContentValues> loadCallLog(Context context, int callid, boolean groupPrimary, String threadID, String filter) {

		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		long rowcount = 0;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		Cursor cursor = null;

		try {

			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

			// Only call rows with calltype 1 or 2 are read. callid, when not -1, adds a match on
			// the stored status, and a thread id longer than one character adds a bound thread
			// match.
			String where = "iscall=1 and (calltype=1 or calltype=2)";
			ArrayList<String> whereArgs = new ArrayList<String>();


			if (callid != -1) {
				where += " and ( status=" + callid + ")";
			}
			if (threadID.length() > 1) {
				where += " and ( threadid = ?)";
				whereArgs.add(threadID);
			}

			// The ungrouped query returns up to 200 individual calls, newest first.
			if (!groupPrimary) {
				cursor = dbEnc.query(true, "msg", new String[]{
						"rowid", "external_id", "threadid", "recipient", "subject",
						"sender", "timestamp", "msg", "status",
						"attachment_type", "attachment_path",
						"new", "soap", "fromname", "isgroup", "senderfrom",
						"senderfromname", "attachment_url",
						"attachment_downloaded", "attachment", "calltype", "callduration"},
						where, whereArgs.toArray(new String[whereArgs.size()]), null, null, "timestamp desc, rowid desc",
						String.valueOf(200));
			} else {

				// The grouped query returns one row per thread, with the newest timestamp and
				// count(rowid) in the callduration column, so for these rows the duration field
				// holds the number of calls. With max() in the query, SQLite takes the other bare
				// columns from the row holding that maximum.
				cursor = dbEnc.rawQuery(
						"select rowid, external_id, threadid, recipient, subject, sender, max(timestamp) as timestamp, msg, status, attachment_type, attachment_path, new, soap, fromname, isgroup, senderfrom, senderfromname, attachment_url, attachment_downloaded, attachment, calltype, count(rowid) callduration " +
								"from msg where " + where + "group by threadid order by timestamp desc, rowid desc", whereArgs.toArray(new String[whereArgs.size()]));
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					listChanged = false;
					do {

						ContentValues map = new ContentValues();

						String threadid = cursor.getString(cursor
								.getColumnIndex("threadid"));
						String subject = cursor.getString(cursor
								.getColumnIndex("subject"));
						String recipient = cursor.getString(cursor
								.getColumnIndex("recipient"));
						String day = cursor.getString(cursor
								.getColumnIndex("timestamp"));
						String message_id = cursor.getString(cursor
								.getColumnIndex("rowid"));
						String msg_from = cursor.getString(cursor
								.getColumnIndex("sender"));
						String media_url = cursor.getString(cursor
								.getColumnIndex("attachment_path"));
						String attachment_url = cursor.getString(cursor
								.getColumnIndex("attachment_url"));
						int attachment_downloaded = cursor.getInt(cursor
								.getColumnIndex("attachment_downloaded"));
						String box_name = cursor.getString(cursor
								.getColumnIndex("msg"));
						int status = cursor.getInt(cursor
								.getColumnIndex("status"));
						int type = cursor.getInt(cursor
								.getColumnIndex("attachment_type"));
						int is_new = cursor.getInt(cursor
								.getColumnIndex("new"));
						int secure = cursor.getInt(cursor
								.getColumnIndex("soap"));
						String external_id = cursor.getString(cursor
								.getColumnIndex("external_id"));
						String fromname = cursor.getString(cursor
								.getColumnIndex("senderfromname"));
						int duration = cursor.getInt(cursor
								.getColumnIndex("callduration"));
						int calltype = cursor.getInt(cursor
								.getColumnIndex("calltype"));


						String senderfrom = cursor.getString(cursor.getColumnIndex("senderfrom"));
						int isgroup = cursor.getInt(cursor
								.getColumnIndex("isgroup"));

						byte[] attachment = cursor.getBlob(cursor
								.getColumnIndex("attachment"));

						// A missing senderfrom falls back to the sender. When senderfrom is empty
						// or equals the sender, senderfromname is replaced by the contact name for
						// the sender, taken from nameCache or looked up once and cached.
						if (senderfrom == null) {
							senderfrom = msg_from;
						}
						if (senderfrom == null || senderfrom.length() == 0 || senderfrom.equalsIgnoreCase(msg_from) == true) {
							// Find name for incoming messages
							if (msg_from != null) {
								if (nameCache.containsKey(msg_from)) {
									fromname = (String) nameCache.get(msg_from);
								} else {
									fromname = HoudiniMmsActivity.lookupContactName(
											context, msg_from);
									nameCache.put(msg_from, fromname);

								}
							}
						}

						map.put("threadid", threadid);
						map.put("subject", subject);
						map.put("recipient", recipient);
						map.put("sender", msg_from);
						map.put("timestamp", day);
						map.put("rowid", message_id);
						map.put("attachment_path", media_url);
						map.put("attachment_type", type);
						map.put("status", status);
						map.put("msg", box_name);
						map.put("new", is_new);
						map.put("soap", secure);
						map.put("rowcount", 0L);
						map.put("external_id", external_id);
						map.put("senderfromname", fromname);
						map.put("senderfrom", senderfrom);

						map.put("isgroup", isgroup);
						map.put("attachment_url", attachment_url);
						map.put("attachment_downloaded", attachment_downloaded);
						map.put("attachment", attachment);
						map.put("callduration", duration);
						map.put("calltype", calltype);

						// fromname is the contact name for the recipient when one exists.
						// Otherwise it is the recipient number, or the stored sender name when the
						// recipient is null.
						String displayname = null;
						if (recipient != null) {
							if (nameCache.containsKey(recipient)) {
								displayname = (String) nameCache.get(recipient);
							} else {
								displayname = HoudiniMmsActivity.lookupContactName(
										context, recipient);

								nameCache.put(recipient, displayname);
								AppUtils.releaseMediaResources();

							}

						} else {
							displayname = recipient;
						}

						if (displayname != null && displayname.length() > 0) {
							map.put("fromname", displayname);
						} else {
							if (recipient == null) {
								map.put("fromname", fromname);
							} else {
								map.put("fromname", recipient);
							}
						}


						// Sums the unsigned bytes of the name's default encoding into a short. For
						// example, "Ann" gives 65 + 110 + 110 = 285. Both loaders put this value
						// on each row as checksum.
						short chext = 0;
						if (fromname != null) {
							byte[] theTextChars = fromname.getBytes();
							for (short u = 0; u < theTextChars.length; u++) {
								chext += (theTextChars[u] & 255);
							}
						}
						map.put("checksum", chext);



						if (bitmapCache.containsKey(recipient) == false && pendingThreads.contains(recipient) == false) {
							listChanged = true;
							pendingThreads.add(map);
						}

						// Digit filters match the thread id only here, while loadThreadList also
						// matches the name. Text filters follow the same prefix and word-start
						// rule as there.
						if (filter.length() > 0) {
							if (filter.matches("[0-9]+")) {
								// ID numbers -- show all numbers containing
								if (map.getAsString("threadid").toLowerCase().contains(filter.toLowerCase())) {
									messages.add(map);
								}
							} else {
								// Text -- show contacts beginning with
								if (map.getAsString("fromname").toLowerCase().startsWith(filter.toLowerCase())
										|| map.getAsString("fromname").toLowerCase().contains(" " + filter.toLowerCase())) {
									messages.add(map);
								}
							}

						} else {
							messages.add(map);
						}

						rowcount++;

						// Caps the walk at 200 rows. This also limits the grouped query, which has
						// no LIMIT of its own.
						if (rowcount >= 200) {
							break;
						}

					} while (cursor.moveToNext());

				}
			}


			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			pendingRows.clear();

			return messages;


		} catch (Exception e) {

			// After an exception, or an OutOfMemoryError caught below, the empty result list is
			// returned instead of the rows read so far.
			Crittercism.logHandledException(e);
		} catch (OutOfMemoryError ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final void refreshThreadView(Context context, ListView callLogListView, LayoutInflater inflater, String filter, String whereAdd) {
		AppUtils.releaseMediaResources();
		threadFilter = filter;
		// Returns at once; ConversationLoadRunnable does the loading on the new thread. The local
		// variable hides the static loaderThread field, which keeps its old value.
		Thread loaderThread = new Thread(new ConversationLoadRunnable(this, context, callLogListView, inflater, whereAdd));
		loaderThread.start();
		AppUtils.releaseMediaResources();
	}

	public final void refreshCallLogView(Context context, ListView messageListView, LayoutInflater inflater, int callid, boolean groupPrimary, String threadID, String filter) {
		AppUtils.releaseMediaResources();

		// Hands the call log load to MessageListLoader on a new thread, with the same hidden
		// static field as refreshThreadView.
		Thread loaderThread = new Thread(new MessageListLoader(this, context, messageListView, inflater, groupPrimary, threadID, filter, callid));
		loaderThread.start();

		AppUtils.releaseMediaResources();
	}

	public final void refreshMessageView(Context context, ListView messageListView, LayoutInflater inflater, ArrayList<ContentValues> msgValues) {
		AppUtils.releaseMediaResources();

		// Starts AttachmentListLoader for the given rows on a new thread.
		Thread loaderThread = new Thread(new AttachmentListLoader(this, context, messageListView, inflater, msgValues));
		loaderThread.start();

		AppUtils.releaseMediaResources();
	}

	public final void showGroupList(Context context, ListView messageListView, LayoutInflater inflater) {

		Cursor cursor = null;

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

			// Runs on the calling thread and sets the adapter on the ListView directly, so it has
			// to be called on the thread that owns the view. The query covers non-call rows of
			// group threads only.
			cursor = dbEnc.rawQuery(
					"select threadid, sum(ifnull(new,0)) as cnt, count(threadid) as total, max(timestamp) as timestamp, max(isgroup) as isgroup from msg where isgroup=1 and iscall = 0 group by threadid order by timestamp desc",
					null);
			int count = cursor.getCount();

			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			if (cursor.moveToFirst()) {
				do {

					String threadid = cursor.getString(cursor
							.getColumnIndex("threadid"));
					String cnt = cursor.getString(cursor
							.getColumnIndex("cnt"));
					String timestamp = cursor.getString(cursor
							.getColumnIndex("timestamp"));
					int isgroup = cursor.getInt(cursor
							.getColumnIndex("isgroup"));

					threadid.getBytes();

					String ID2 = cursor.getString(cursor.getColumnIndex("threadid"));
					ContentValues values = new ContentValues();
					values.put("recipient", threadid);
					values.put("cnt", cnt);
					values.put("timestamp", timestamp);
					values.put("isgroup", isgroup);
					values.put("threadid", ID2);

					// The where clause selects isgroup = 1, so this branch runs for every row. A
					// thread with no named message gets an empty fromname.
					if (isgroup == 1) {
						// Get last sender
						Cursor cursor2 = dbEnc.rawQuery("select fromname from msg where threadid=? and fromname<>'' and iscall = 0 order by timestamp desc limit 1", new String[]{threadid});
						if (cursor2.moveToFirst()) {
							values.put("fromname", cursor2.getString(cursor2.getColumnIndex("fromname")));
						} else {
							values.put("fromname", "");
						}
						cursor2.close();
					}

					Cursor cursor2 = dbEnc.rawQuery("select msg from msg where threadid=? and iscall = 0 order by timestamp desc limit 1", new String[]{threadid});
					if (cursor2.moveToFirst()) {
						String msg = cursor2.getString(cursor2.getColumnIndex("msg"));

						String newStr = msg.replace("\r", "");
						newStr = newStr.replace("\n", ".");
						// Group previews are cut at 35 characters plus "...", after the same line
						// break handling as loadThreadList.
						if (newStr.length() > 35) {
							newStr = newStr.substring(0, 35);
							newStr += "...";
						}
						values.put("msg", newStr);
					}
					cursor2.close();

					messages.add(values);

				} while (cursor.moveToNext());

			}

			GroupListAdapter adapter = new GroupListAdapter(this, context, messages, inflater, messages, context);

			// The list's saved state is restored after the new adapter is set, so the scroll
			// position survives the swap.
			Parcelable state = messageListView.onSaveInstanceState();
			messageListView.setAdapter(adapter);
			messageListView.onRestoreInstanceState(state);


		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public final void showContactList(Context context, ListView messageListView, LayoutInflater inflater, boolean filteredNetwork) {

		Cursor cursor = null;

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

			// Every row in many is listed, sorted by contact name. Each row gets a PNG-encoded
			// photo and a looked-up name, both fetched on the calling thread, one row at a time.
			cursor = dbEnc.rawQuery(
					"select did, threadid, status, soap, contact_name, contact_id from many order by contact_name",
					null);
			int count = cursor.getCount();

			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			if (cursor.moveToFirst()) {
				do {
					String threadid = cursor.getString(cursor.getColumnIndex("threadid"));
					String did = cursor.getString(cursor.getColumnIndex("did"));
					String status = cursor.getString(cursor.getColumnIndex("status"));
					String soap = cursor.getString(cursor.getColumnIndex("soap"));
					String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					String contact_id = cursor.getString(cursor.getColumnIndex("contact_id"));

					ContentValues values = new ContentValues();
					values.put("threadid", threadid);
					values.put("did", did);
					values.put("status", status);
					values.put("soap", soap);
					values.put("contact_name", contact_name);
					values.put("contact_id", contact_id);

					// Falls back to the administrator drawable when the number has no contact
					// photo, so every row has image bytes.
					Bitmap bm = loadContactPhoto(did);
					if (bm == null) {
						bm = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					values.put("bmp", stream.toByteArray());


					values.put("name", HoudiniMmsActivity.lookupContactName(context, did));


					messages.add(values);


				} while (cursor.moveToNext());

			}

			ContactListAdapter adapter = new ContactListAdapter(this, context, messages, messages, inflater, filteredNetwork);


			Parcelable state = messageListView.onSaveInstanceState();
			messageListView.setAdapter(adapter);
			messageListView.onRestoreInstanceState(state);


		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public final List loadGroupContacts() {

		Cursor cursor = null;

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		List messages = new ArrayList();

		try {

			SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

			// Returns only the did of each group member, in contact name order. It returns an
			// empty list when the table is empty or the read fails.
			cursor = dbEnc.rawQuery(
					"select did, threadid, status, soap, contact_name, contact_id from mygroup_contacts order by contact_name",
					null);
			int count = cursor.getCount();

			ArrayList<ContentValues> messages2 = new ArrayList<ContentValues>();
			if (cursor.moveToFirst()) {
				do {
					String threadid = cursor.getString(cursor.getColumnIndex("threadid"));
					String did = cursor.getString(cursor.getColumnIndex("did"));
					String status = cursor.getString(cursor.getColumnIndex("status"));
					String soap = cursor.getString(cursor.getColumnIndex("soap"));
					String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					String contact_id = cursor.getString(cursor.getColumnIndex("contact_id"));
					messages.add(did);


				} while (cursor.moveToNext());

			}


		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}

		return messages;
	}

	public final void loadGroupContacts(Context context, ListView messageListView, LayoutInflater inflater, boolean filteredNetwork, String groupID) {

		Cursor cursor = null;

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

			// Reads every mygroup_contacts row. groupID is passed only to the adapter and plays no
			// part in the query.
			cursor = dbEnc.rawQuery(
					"select did, threadid, status, soap, contact_name, contact_id from mygroup_contacts order by contact_name",
					null);
			int count = cursor.getCount();

			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			if (cursor.moveToFirst()) {
				do {
					String threadid = cursor.getString(cursor.getColumnIndex("threadid"));
					String did = cursor.getString(cursor.getColumnIndex("did"));
					String status = cursor.getString(cursor.getColumnIndex("status"));
					String soap = cursor.getString(cursor.getColumnIndex("soap"));
					String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
					String contact_id = cursor.getString(cursor.getColumnIndex("contact_id"));

					ContentValues values = new ContentValues();
					values.put("threadid", threadid);
					values.put("did", did);
					values.put("status", status);
					values.put("soap", soap);
					values.put("contact_name", contact_name);
					values.put("contact_id", contact_id);

					messages.add(values);


				} while (cursor.moveToNext());

			}

			OwnerContactListAdapter adapter = new OwnerContactListAdapter(this, context, messages, inflater, messages, filteredNetwork, context, groupID);


			Parcelable state = messageListView.onSaveInstanceState();
			messageListView.setAdapter(adapter);


		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public static long getContactId(String phoneNumber) {

		long contactId = -1;
		Cursor cursor = null;
		Uri phoneUri = null;
		try {
			// Builds a PhoneLookup filter URI from the encoded number and returns the first
			// match's contact _ID, or -1 when nothing matches or the lookup fails.
			phoneUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
							.encode(phoneNumber));
		} catch (Exception ex) {
			return contactId;
		}

		try {
			cursor = HoudiniApplication.getResolver().query(phoneUri, new String[]{
					ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToNext();

				int idIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
				contactId = cursor.getLong(idIndex);

				return contactId;

			}


		} catch (Exception ex) {

			Crittercism.logHandledException(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return -1;
	}

	// Circular contact photo for a phone number, served from the photo cache when present
	public static Bitmap loadContactPhoto(String phoneNumber) {
		// Returns null for a null or blank number, for a number with no contact, and for a contact
		// without a photo. A photo fetched here is not put into bitmapCache.
		Bitmap bmp = null;
		System.gc();

		if (phoneNumber != null) {
			phoneNumber = phoneNumber.trim();
		}

		if (phoneNumber == null) {
			return bmp;
		}

		if (phoneNumber.length() == 0) {
			return bmp;
		}

		Cursor cursor = null;
		Uri phoneUri = null;
		try {
			phoneUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
							.encode(phoneNumber));
		} catch (Exception ex) {
			return bmp;
		}
		// A cached bitmap is returned as stored, without another query.
		if (bitmapCache.containsKey(phoneNumber)) {
			bmp = (Bitmap) bitmapCache.get(phoneNumber);
		} else {

			try {
				cursor = HoudiniApplication.getResolver().query(phoneUri, new String[]{
						ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				}, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToNext();

					int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					String contactName = cursor.getString(nameIndex);

					int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
					int idIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
					long contactId = cursor.getLong(idIndex);

					Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					// Opens the contact's photo stream through the contacts provider and decodes
					// it with AppUtils.decodeBitmapStream, then closes the stream.
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(HoudiniApplication.getResolver(), rawContactUri);
					if (input != null) {

						bmp = AppUtils.decodeBitmapStream(input);
						input.close();

					} else {
						return null;
					}

					// Copies the photo into a new ARGB_8888 bitmap through a circle, so pixels
					// outside the circle stay transparent. The center is the image midpoint and
					// the radius is half the width: a 96 x 96 photo gives a circle at (48, 48)
					// with radius 48.
					Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
					final BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);
					paint.setAntiAlias(true);
					Canvas c = new Canvas(output);
					c.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);

					bmp = output;


				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
				bmp = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return bmp;
	}

	public static Bitmap loadContactPhotoUncached(String phoneNumber) {
		// Same lookup, decode and circular crop as loadContactPhoto, but bitmapCache is never
		// read, so each call queries the provider again.
		Bitmap bmp = null;
		System.gc();

		if (phoneNumber != null) {
			phoneNumber = phoneNumber.trim();
		}

		if (phoneNumber == null) {
			return bmp;
		}

		if (phoneNumber.length() == 0) {
			return bmp;
		}

		Cursor cursor = null;
		Uri phoneUri = null;
		try {
			phoneUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
							.encode(phoneNumber));
		} catch (Exception ex) {
			return bmp;
		}
		bitmapCache.containsKey(phoneNumber);
		{

			try {
				cursor = HoudiniApplication.getResolver().query(phoneUri, new String[]{
						ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				}, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {

					cursor.moveToNext();

					int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					String contactName = cursor.getString(nameIndex);

					int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
					int idIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
					long contactId = cursor.getLong(idIndex);

					Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(HoudiniApplication.getResolver(), rawContactUri);
					if (input != null) {

						bmp = AppUtils.decodeBitmapStream(input);
						input.close();

					} else {
						return null;
					}

					Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
					final BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);
					paint.setAntiAlias(true);
					Canvas c = new Canvas(output);
					c.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);

					bmp = output;


				} else {
					return null;
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
				bmp = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return bmp;
	}

	/**
	 * Moves the non-call rows of thread number1 to thread number2, then rewrites recipient and
	 * sender from number1 to number2 on all rows, call rows included. Call rows therefore keep
	 * their old thread id. The return value is always the empty string.
	 */
	public static String renameThread(final String number1, final String number2) {
		String cname = "";

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (dbEnc != null) {
					String query = "update msg set threadid=? where threadid=? and iscall = 0";
					dbEnc.execSQL(query, new Object[]{number2, number1});
					String query2 = "update msg set recipient=? where recipient=?";
					dbEnc.execSQL(query2, new Object[]{number2, number1});
					String query3 = "update msg set sender=? where sender=?";
					dbEnc.execSQL(query3, new Object[]{number2, number1});
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return cname;
	}

	public static String findThreadIdByNumber(String mynumber2) {

		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (dbEnc == null) {
					return "";
				}
				// Finds a different single, non-call thread whose id ends with the given number.
				// For example, "5551234" finds "15555551234". When several threads match, the
				// first row the database returns is used, and "" means none.
				String query = "select distinct threadid from msg where ( ( threadid like '%' || ?) and isgroup = 0 and iscall = 0 and( threadid <> ?) )";
				cursor = dbEnc.rawQuery(query, new String[]{mynumber2, mynumber2});
				if (cursor != null) {
					int count = cursor.getCount();
					if (cursor.moveToFirst()) {
						mynumber2 = cursor.getString(cursor.getColumnIndex("threadid"));
					} else {
						mynumber2 = "";
					}
				} else {
					mynumber2 = "";
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
				mynumber2 = "";
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mynumber2;
	}

	public static String normalizeThreadIds(String shortnumber) {

		// Numbers shorter than 8 characters are ignored. In every case, including after the
		// updates, the method returns "".
		if (shortnumber == null || shortnumber.length() < 8) {
			return "";
		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (dbEnc != null) {
					Object[] numberArgs = new Object[]{shortnumber, shortnumber, shortnumber, shortnumber};
					// Rewrites shorter ids that form the tail of the full number. For shortnumber
					// "15551234567" (11 characters), threadid "5551234567" (10 characters) is
					// compared with substr(full, 11 - 10 + 1) = "5551234567", equals it, and is
					// replaced by the full number.
					String query = "update msg set threadid = ? where threadid = substr(?, length(?) - length(threadid) +1 ) and length(threadid) < length(?) and iscall = 0";
					dbEnc.execSQL(query, numberArgs);
					// The sender and recipient passes apply the same tail rule to all rows, call
					// rows included, while the thread id pass skips calls.
					String query2 = "update msg set sender = ? where sender = substr(?, length(?) - length(sender) +1 ) and length(sender) < length(?)";
					dbEnc.execSQL(query2, numberArgs);
					String query3 = "update msg set recipient = ? where recipient = substr(?, length(?) - length(recipient) +1 ) and length(recipient) < length(?)";
					dbEnc.execSQL(query3, numberArgs);
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return "";
	}

	private static long findRowIdByExternalId(String external_id) {
		Cursor cursor = null;
		long messageID = -1;

		// Returns -1 for a null or empty id, for no match, or for a failure. Otherwise it returns
		// the rowid of the first matching row; saveMessage uses it for duplicate checks.
		if (external_id == null) {
			return messageID;
		}
		if (external_id.length() == 0) {
			return messageID;
		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (dbEnc == null) {
					return messageID;
				}
				String query = "select rowid from msg where external_id=?";
				cursor = dbEnc.rawQuery(query, new String[]{external_id});
				if (cursor != null) {

					int count = cursor.getCount();

					if (count <= 0 || !cursor.moveToFirst()) {
					} else {
						messageID = cursor.getLong(cursor.getColumnIndex("rowid"));
					}

				} else {
					messageID = -1;
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageID;
	}

	public final void refreshMessagesAsync(Context context, ListView messageListView, LayoutInflater inflater, String threadID, long rowscounter, Boolean count, Boolean firstOpened) {
		AppUtils.releaseMediaResources();
		String taskID = UUID.randomUUID().toString();
		// The task id is queued before the thread starts, so the queue holds it while the load
		// runs.
		pendingTaskIds.add(taskID);

		Thread thread = new Thread(new LoadListTask(this, context, messageListView, inflater, threadID, rowscounter, count, firstOpened));
		try {
			thread.start();

		} catch (OutOfMemoryError e) {
			// Starting a thread can fail with OutOfMemoryError when no thread can be created. In
			// that case the code waits 200 ms and tries once more, and a second failure is dropped
			// without notice.
			try {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				thread.start();
			} catch (OutOfMemoryError o) {
			} catch (Exception ex) {
			}
		}

		AppUtils.releaseMediaResources();
	}

	public final void showMessageAdapter(Context context, ListView messageListView, LayoutInflater inflater, long initialScrollPosition, ArrayList<ContentValues> msgValues) {

		// Builds the conversation adapter and sets it on the list immediately, so this belongs on
		// the thread that owns the ListView.
		adapter = new MessageListAdapter(this, context, msgValues, msgValues, inflater, context, initialScrollPosition);

		messageListView.setAdapter(adapter);

	}

	public final ArrayList<ContentValues> loadConversation(Context context, String threadID, long rowscounter) {

		currentThreadId = threadID;
		ArrayList<ContentValues> msgValues = new ArrayList<ContentValues>();

		// A null or empty thread id returns an empty list without the show-more row.
		if (threadID == null || threadID.length() <= 0) {
			return msgValues;
		}

		long rowcount = 0;

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		Cursor cursor = null;

		try {

			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();


			// get the count
			Cursor mCursor = dbEnc.rawQuery("select count(*) from msg where iscall=0 and ( recipient=? or sender=?)", new String[]{threadID, threadID.replace("-", "")});
			mCursor.moveToFirst();
			// rowcount is the total number of non-call rows in the conversation, matching the
			// recipient or the hyphen-free sender. Each returned row carries it, so the list can
			// tell whether older rows remain.
			rowcount = mCursor.getInt(0);
			mCursor.close();


			// Reads at most rowscounter rows, newest first. For thread "555-1234" the sender match
			// uses "5551234".
			cursor = dbEnc.query(true, "msg", new String[]{
					"rowid", "external_id", "recipient", "subject",
					"sender", "timestamp", "msg", "status",
					"attachment_type", "attachment_path",
					"new", "soap", "fromname", "isgroup", "senderfrom",
					"senderfromname", "attachment_url",
					"attachment_downloaded", "attachment", "iscall", "transfertype"},
					"iscall=0 and (recipient=? or sender=?)", new String[]{threadID, threadID.replace("-", "")}, null, null, "timestamp desc, rowid desc",
					String.valueOf(rowscounter));
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					byte[] attachment = null;

					long itemcount = 0;
					do {
						ContentValues map = new ContentValues();

						String subject = cursor.getString(cursor
								.getColumnIndex("subject"));
						String recipient = cursor.getString(cursor
								.getColumnIndex("recipient"));
						String day = cursor.getString(cursor
								.getColumnIndex("timestamp"));
						String message_id = cursor.getString(cursor
								.getColumnIndex("rowid"));
						String msg_from = cursor.getString(cursor
								.getColumnIndex("sender"));
						String media_url = cursor.getString(cursor
								.getColumnIndex("attachment_path"));
						String attachment_url = cursor.getString(cursor
								.getColumnIndex("attachment_url"));
						int attachment_downloaded = cursor.getInt(cursor
								.getColumnIndex("attachment_downloaded"));
						String box_name = cursor.getString(cursor
								.getColumnIndex("msg"));
						int status = cursor.getInt(cursor
								.getColumnIndex("status"));
						int type = cursor.getInt(cursor
								.getColumnIndex("attachment_type"));
						int is_new = cursor.getInt(cursor
								.getColumnIndex("new"));
						int secure = cursor.getInt(cursor
								.getColumnIndex("soap"));
						String external_id = cursor.getString(cursor
								.getColumnIndex("external_id"));
						String fromname = cursor.getString(cursor
								.getColumnIndex("senderfromname"));

						String senderfrom = cursor.getString(cursor.getColumnIndex("senderfrom"));
						int isgroup = cursor.getInt(cursor
								.getColumnIndex("isgroup"));
						attachment = cursor.getBlob(cursor
								.getColumnIndex("attachment"));

						int transfertype = cursor.getInt(cursor
								.getColumnIndex("transfertype"));

						// Image rows (type 0) without a stored blob have their compressed copy
						// created while the list loads.
						if (type == 0 && attachment == null) {
							if (media_url != null) {
								AppUtils.saveCompressedImage(media_url, attachment_url);
							}
						}

						// If we have a name -- use it
						String rec = HoudiniMmsActivity.lookupContactName(context,
								senderfrom);
						if (rec != null && rec.length() > 0) {
							// The looked-up contact name replaces the stored sender name when it
							// differs from the number itself, or when no sender name is stored.
							if (rec.equalsIgnoreCase(senderfrom) == false || fromname == null || fromname.length() == 0) {
								fromname = rec;
							}
						}

						if (senderfrom == null || senderfrom.length() == 0) {
							senderfrom = msg_from;
						}

						map.put("subject", subject);
						map.put("recipient", recipient);
						map.put("sender", msg_from);
						map.put("timestamp", day);
						map.put("rowid", message_id);
						map.put("attachment_path", media_url);
						map.put("attachment_type", type);
						map.put("status", status);
						map.put("msg", box_name);
						map.put("new", is_new);
						map.put("soap", secure);
						map.put("rowcount", rowcount);
						map.put("external_id", external_id);
						map.put("senderfromname", fromname);
						map.put("senderfrom", senderfrom);

						map.put("isgroup", isgroup);
						map.put("attachment_url", attachment_url);
						map.put("attachment_downloaded", attachment_downloaded);
						map.put("attachment", attachment);
						map.put("transfertype", transfertype);
						map.put("selected", false);
						map.put("playing_voicenote", false);

						short chext = 0;
						if (fromname != null) {
							byte[] theTextChars = fromname.getBytes();
							for (short u = 0; u < theTextChars.length; u++) {
								chext += (theTextChars[u] & 255);
							}
						}
						map.put("checksum", chext);

						messages.add(map);

						itemcount++;

						// Stops once rowscounter rows are collected, the same cap the query's
						// LIMIT sets.
						if (itemcount >= rowscounter) {
							break;
						}

					} while (cursor.moveToNext());
				}
				cursor.close();
				cursor = null;
			}


			// Rows are marked read only after they are copied, so the returned rows keep their
			// earlier new flag. Incoming rows with attachment types 4, 5 and 6 stay unread.
			dbEnc.execSQL("update msg set new=0 where recipient=? or ( attachment_type<>6 and attachment_type<>5 and attachment_type<>4 and sender=? )",
					new Object[]{threadID, threadID.replace("-", "")});
			AppUtils.updateBadgeCount(appContext);

			pendingRows.clear();
			// Reverses the newest-first rows so the list runs oldest first. An exception before
			// this point leaves msgValues empty.
			for (int i = messages.size() - 1; i >= 0; i--) {
				msgValues.add(messages.get(i));
			}


			// Add show more
			ContentValues map = new ContentValues();
			map.put("subject", "");
			map.put("recipient", threadID);
			// The sentinel row has rowid -1, msg "~~showmore~~", attachment type "3", an old
			// timestamp and the total rowcount. It is inserted at index 0, above the oldest
			// message.
			map.put("timestamp", "1981-01-01 00:00:00");
			map.put("rowid", -1);
			map.put("sender", "");
			map.put("attachment_path", "");
			map.put("attachment_type", "3");
			map.put("status", 0);
			map.put("msg", "~~showmore~~");
			map.put("new", 0);
			map.put("soap", 0);
			map.put("rowcount", rowcount);
			map.put("external_id", "");
			map.put("senderfromname", "");
			map.put("senderfrom", "");
			map.put("isgroup", 0);
			map.put("attachment_url", "");
			map.put("attachment_downloaded", 0);
			map.put("attachment", "");
			map.put("transfertype", 1);
			map.put("checksum", 0);
			map.put("selected", false);
			map.put("playing_voicenote", false);
			msgValues.add(0, map);

		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} catch (OutOfMemoryError ex) {
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return msgValues;
	}

	public final void setStatus(final long rowId, final int status) {
		// Sets the stored status to 3 and writes the status argument into transfertype.
		setStatusInternal(rowId, 3, status);
	}

	public final void setSoapFlag(final long rowId, final int flag) {
		// Unlike the boolean setSoapFlag below, this overload changes the status column to flag
		// and sets transfertype to 1; the soap column is not touched.
		setStatusInternal(rowId, flag, 1);
	}

	public final void setStatusAndTransfer(
			final long rowId, final int flag) {
		// Same effect as setSoapFlag(long, int): status becomes flag and transfertype 1.
		setStatusInternal(rowId, flag, 1);
	}


	private void setStatusInternal(final long rowId, final int flag, int transfertype) {
		// loadMessage never returns null, so a missing row shows up as a map without a status key
		// and is caught by the check below.
		ContentValues msg = loadMessage(rowId);
		if (msg == null) {
			return;
		}
		if (!msg.containsKey("status")) {
			return;
		}
		int current_status = msg.getAsInteger("status");

		if (current_status == flag) {
			return;
		}

		// A row already at status 3 is not moved back to 2. An unchanged status writes nothing and
		// triggers no notification.
		if (current_status == 3 && flag == 2) {
			return;
		}


		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// The update leaves rows at status 4 unchanged. rowId is a long, so the quoted
				// literal holds only digits.
				dbEnc.execSQL("update msg set status="
						+ flag + ", transfertype = " + transfertype + " where rowid='" + rowId
						+ "' and status<>4");

				// The inbox is refreshed only for status 3, and only while its activity is set as
				// foreground and resumed.
				if (InboxActivity.foreground != null && InboxActivity.resumed == true && flag == 3) {
					InboxActivity.foreground.refreshInbox();
				}

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		if (flag == 3) {
			// Plays the send tone for status 3 only when NativeService.getUserCount() is above
			// zero.
			if (NativeService.getUserCount() > 0) {

				// And sending sound
				AppUtils.playSendTone(appContext);
			}
		}

		if (flag == 2) {

			boolean isgroup = false;
			// loadMessage does not select fromname, so this map has no such key and the branch
			// with an empty name and no group flag is the one taken.
			if (msg.getAsString("fromname") == null) {
				AppUtils.showMessageNotification(
						NativeService.context,
						msg.getAsString("msg"),
						msg.getAsString("recipient"),
						"",
						false, true);
			} else {
				if (msg.getAsInteger("isgroup") == 1) {
					isgroup = true;
				}

				AppUtils.showMessageNotification(
						NativeService.context,
						msg.getAsString("msg"),
						msg.getAsString("recipient"),
						msg.getAsString("fromname"),
						isgroup, true);
			}

		}

		new StringBuilder(String.valueOf(String.valueOf(rowId))).append(" -> ").append(String.valueOf(flag)).toString();

		AppUtils.releaseMediaResources();
	}

	public static void updateMessageText(final long rowId, String msg) {
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();
				dbEnc.execSQL("update msg set msg=? where rowid=?",
						new Object[]{msg, String.valueOf(rowId)});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		String message = String.valueOf(rowId);

		AppUtils.releaseMediaResources();

	}

	public final void updateStatusByExternalId(String external_id, int status) {

		// Loads the first row with this external id. When none exists, the status check returns
		// early, and an unchanged status does too.
		ContentValues loaded = loadMessageByExternalId(external_id);

		if (loaded.getAsInteger("status") == null) {
			return;
		}

		int loadStatus = loaded.getAsInteger("status");

		if (loadStatus == status) {
			return;
		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Updates every row with this external id except rows at status 4 and rows whose
				// senderfrom equals their sender.
				dbEnc.execSQL("update msg set status="
						+ status + " where external_id=?"
						+ " and status<>4 and rowid not in (select rowid from msg where external_id=? and status<>4 and senderfrom = sender )",
						new Object[]{external_id, external_id});

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		// Unlike setStatusInternal, the send tone here does not depend on the user count.
		if (status == 3) {

			// And sending sound
			AppUtils.playSendTone(appContext);
		}

		if (status == 2) {

			AppUtils.showMessageNotification(
					NativeService.context,
					loaded.getAsString("msg"),
					loaded.getAsString("recipient"),
					loaded.getAsString("fromname"),
					loaded.getAsInteger("isgroup") == 1, true);

		}
	}

	/**
	 * Returns the status of the first row with this external id. 7 comes back for a null or empty
	 * id, for no match, or for a failed query.
	 */
	public static int getStatusByExternalId(String external_id) {
		Cursor cursor = null;
		int status = 7;

		if (external_id == null) {
			return status;
		}
		if (external_id.length() == 0) {
			return status;
		}

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (dbEnc == null) {
					return status;
				}

				String query = "select status from msg where external_id=?";
				cursor = dbEnc.rawQuery(query, new String[]{external_id});
				if (cursor != null) {

					int count = cursor.getCount();

					if (count <= 0 || !cursor.moveToFirst()) {
					} else {
						status = cursor.getInt(cursor.getColumnIndex("status"));
					}

				} else {
					status = 7;
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * Writes only the soap column, as 1 or 0. The int overload above changes the status instead.
	 */
	public static void setSoapFlag(final long rowId, boolean flag) {
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();
				dbEnc.execSQL("update msg set soap="
						+ (flag ? "1" : "0") + " where rowid='" + rowId
						+ "'");

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}


	}

	public final void markThreadRead(String recipient) {


		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();


		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// "***" marks every row read, call rows included. Any other value clears the
				// unread flag within that one thread.
				if (recipient.equalsIgnoreCase("***")) {
					dbEnc.execSQL("update msg set new=0");
				} else {
					dbEnc.execSQL("update msg set new=0 where threadid=?",
							new Object[]{recipient});
				}

				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * groupedPrimary selects which rows go: false removes messages, true removes call rows. Files
	 * are deleted only on the message path, before the rows.
	 */
	public final void deleteThreadMessages(String address,
										   boolean deleteAttachments, boolean groupedPrimary) {


		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();


		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				if (groupedPrimary == false) {


					if (deleteAttachments) {

						MmsDatabaseHelper dbHelper2 = HoudiniApplication.getDatabaseHelper();
						try {

							try {

								ArrayList<ContentValues> msgValues = new ArrayList<ContentValues>();
								final ArrayList pendingRowis = new ArrayList();
								SQLiteDatabase dbEnc2 = dbHelper2.getWritableDatabase();

								Cursor cursor = null;
								// "***" scans every row for attachment files. The deletes
								// below still use the address.
								if (address.equalsIgnoreCase("***")) {
									// File lookup is by recipient, or by sender with hyphens
									// removed, without an iscall filter. A failure in this scan is
									// logged and the row deletes below still run.
									cursor = dbEnc2.query(true, "msg", new String[]{
											"rowid", "external_id", "recipient", "subject",
											"sender", "timestamp", "msg", "status",
											"attachment_type", "attachment_path",
											"new", "soap"}, "", null, null,
											null, "timestamp asc", null);
								} else {

									cursor = dbEnc2.query(true, "msg", new String[]{
											"rowid", "external_id", "recipient", "subject",
											"sender", "timestamp", "msg", "status",
											"attachment_type", "attachment_path",
											"new", "soap"}, "recipient=? or sender=?",
											new String[]{address, address.replace("-", "")}, null,
											null, "timestamp asc", null);
								}

								int rc = cursor.getCount();
								if (cursor.moveToFirst()) {
									do {
										ContentValues map = new ContentValues();
										String uri = cursor.getString(cursor
												.getColumnIndex("attachment_path"));
										int status = cursor.getInt(cursor
												.getColumnIndex("attachment_type"));
										// As in deleteMessage, only types 1, 6 and 2 have their
										// file removed.
										if (status == 1 || status == 6 || status == 2) {
											File file = new File(uri);
											try {
												file.delete();
											} catch (Exception ex) {

												Crittercism.logHandledException(ex);
											}
										}

									} while (cursor.moveToNext());
								}
								cursor.close();

							} catch (Exception e) {

								Crittercism.logHandledException(e);
							}
						} finally {

						}
					}

					// Three deletes remove the message rows whose thread id, recipient or sender
					// equals the trimmed address. Unlike the file scan, no hyphens are removed
					// here.
					if (address.equalsIgnoreCase("***") == true) {
						dbEnc.delete("msg", "iscall=0", null);
					} else {
						dbEnc.delete("msg", "threadid=?"
								+ " and iscall=0", new String[]{address.trim()});
						dbEnc.delete("msg", "recipient=?"
								+ " and iscall=0", new String[]{address.trim()});
						dbEnc.delete("msg", "sender=?"
								+ " and iscall=0", new String[]{address.trim()});
					}
				} else {
					if (address.equalsIgnoreCase("***") == true) {
						dbEnc.delete("msg", "iscall=1", null);
					} else {
						dbEnc.delete("msg", "threadid=?"
								+ " and iscall=1", new String[]{address.trim()});
						dbEnc.delete("msg", "recipient=?"
								+ " and iscall=1", new String[]{address.trim()});
						dbEnc.delete("msg", "sender=?"
								+ " and iscall=1", new String[]{address.trim()});
					}
				}

				AppUtils.updateBadgeCount(appContext);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	/**
	 * Builds a plain-text transcript of the conversation, oldest first, for sending by email. Rows
	 * are matched the same way as in loadConversation, call rows included. It returns "" when the
	 * conversation is empty or the read fails.
	 */
	public final java.lang.String buildEmailText(String recipient) {

		String msgValues = "";

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
				final ArrayList pendingRowis = new ArrayList();
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();


				Cursor cursor = dbEnc.query(true, "msg", new String[]{
						"rowid", "external_id", "recipient", "subject",
						"sender", "timestamp", "msg", "status",
						"attachment_type", "attachment_path",
						"new", "soap"}, "recipient=? or sender=?",
						new String[]{recipient, recipient.replace("-", "")}, null,
						null, "timestamp asc", null);

				int rc = cursor.getCount();
				if (cursor.moveToFirst()) {
					do {
						ContentValues map = new ContentValues();

						String subject = cursor.getString(cursor
								.getColumnIndex("subject"));
						String dest = cursor.getString(cursor
								.getColumnIndex("recipient"));
						String day = cursor.getString(cursor
								.getColumnIndex("timestamp"));
						String message_id = cursor.getString(cursor
								.getColumnIndex("rowid"));
						String msg_from = cursor.getString(cursor
								.getColumnIndex("sender"));
						String media_url = cursor.getString(cursor
								.getColumnIndex("attachment_path"));
						String box_name = cursor.getString(cursor
								.getColumnIndex("msg"));
						int status = cursor.getInt(cursor
								.getColumnIndex("status"));
						int type = cursor.getInt(cursor
								.getColumnIndex("attachment_type"));
						int is_new = cursor.getInt(cursor
								.getColumnIndex("new"));
						int secure = cursor.getInt(cursor
								.getColumnIndex("soap"));
						String external_id = cursor.getString(cursor
								.getColumnIndex("external_id"));

						// A null sender marks an outgoing row. The sent or received label from
						// string resources is followed by the timestamp and CRLF, then the text
						// and a blank line.
						if (msg_from == null) {
							// Outgoing
							msgValues = msgValues + appContext.getResources().getString(R.string.sent_byemail_string) + day + "\r\n";
						} else {
							msgValues = msgValues + appContext.getResources().getString(R.string.received_byemail_string) + day + "\r\n";
						}
						msgValues = msgValues + box_name + "\r\n\r\n";


					} while (cursor.moveToNext());
				} else {
					msgValues = "";
				}
				cursor.close();

				return msgValues;

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		return msgValues;

	}


	/**
	 * Counts unread non-call rows. There is no try block here, so database exceptions reach the
	 * caller.
	 */
	public static int countUnread() {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

		Cursor cursor = dbEnc.query(true, "msg", new String[]{
				"rowid"}, "iscall=0 and new=1", null, null,
				null, "", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns file URIs for the attachment paths of a conversation, oldest first, skipping paths
	 * of one character or less.
	 */
	public static ArrayList getAttachmentUris(String recipient) {

		ArrayList msgValues = new ArrayList();

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				Cursor cursor = dbEnc.query(true, "msg", new String[]{
						"rowid", "external_id", "recipient", "subject",
						"sender", "timestamp", "msg", "status",
						"attachment_type", "attachment_path",
						"new", "soap"}, "recipient=? or sender=?",
						new String[]{recipient, recipient.replace("-", "")}, null,
						null, "timestamp asc", null);

				if (cursor.moveToFirst()) {
					do {
						ContentValues map = new ContentValues();
						String media_url = cursor.getString(cursor
								.getColumnIndex("attachment_path"));
						if (media_url != null) {
							if (media_url.length() > 1) {
								try {
									String fileName = media_url.substring(media_url.lastIndexOf('/') + 1);
									// The duplicate check looks for the file name in the list's
									// string form. A name that appears inside an earlier URI is
									// therefore skipped too: "a.jpg" is dropped once ".../ba.jpg"
									// is in the list.
									if (msgValues.toString().contains(fileName) == false) {
										Uri uri = Uri.fromFile(new File(media_url));
										msgValues.add(uri);
									}
								} catch (Exception ex) {
								}


							}
						}

					} while (cursor.moveToNext());
				}
				cursor.close();

				return msgValues;

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

		return msgValues;


	}

	/**
	 * Callers receive the shared map itself, not a copy, so entries they add are seen by
	 * loadContactPhoto.
	 */
	public static HashMap getPhotoCache() {
		return bitmapCache;
	}

	/**
	 * Returns the shared name map itself, so changes made by callers are seen by the list loaders.
	 */
	public static HashMap getNameCache() {
		return nameCache;
	}

	/**
	 * Inserts a recent emoji row stamped with the current time and returns its row id, or -1 when
	 * the insert fails.
	 */
	public static long addRecentEmoji(int emoji) {

		long result = -1;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();

				// Open record
				ContentValues map = new ContentValues();


				DateFormat df = new DateFormat();
				map.put("emojidateadded", df.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());
				map.put("emoji", emoji);


				result = dbEnc.insertOrThrow("emojirecents", null, map);

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}
		return result;
	}


	public static List getRecentEmojis() {

		Cursor cursor = null;
		List msgValues = new ArrayList();

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();


				// The yyyy-MM-dd timestamp text sorts the same way as time, so ordering by the
				// string gives the newest emoji first.
				cursor = dbEnc.rawQuery("select * from emojirecents order by emojidateadded desc", null);
				if (cursor.moveToFirst()) {
					do {
						msgValues.add(cursor.getInt(cursor.getColumnIndex("emoji")));

					} while (cursor.moveToNext());
				}

				return msgValues;

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msgValues;
	}

	/**
	 * Updates only the timestamp of existing rows. An emoji with no row stays absent until
	 * addRecentEmoji inserts it.
	 */
	public static void touchRecentEmoji(int emoji) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		DateFormat df = new DateFormat();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getWritableDatabase();
				dbEnc.execSQL("update emojirecents set emojidateadded='"
						+ df.format("yyyy-MM-dd kk:mm:ss", new Date()).toString()
						+ "' where emoji='" + emoji
						+ "'");

			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {

		}

	}

	// Latest other thread with messages after (newer) or only before the given timestamp
	public static ContentValues loadLastThread(String threadID, String timestamp, Boolean newer) {

		// Returns a map with fromname, isgroup and threadid, or an empty map when no such thread
		// exists or the query fails.
		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		ContentValues map = new ContentValues();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				// newer: the latest row at or after the timestamp in any other thread with
				// calltype 0.
				if (newer) {
					cursor = dbEnc.query(true, "msg", new String[]{"fromname", "isgroup", "threadid"},
							" timestamp >= ? AND threadid != ? AND calltype = 0 ",
							new String[]{timestamp, threadID}, null, null, "timestamp desc", "1");
				} else {
					// Otherwise, the latest row at or before the timestamp, in a thread with no
					// row at or after it.
					cursor = dbEnc.query(true, "msg", new String[]{"fromname", "isgroup", "threadid"},
							" threadid != ?"
									+ " AND calltype = 0 AND threadid NOT IN ( select distinct threadid from msg where timestamp >= ?"
									+ ") AND calltype = 0 AND timestamp <= ?",
							new String[]{threadID, timestamp, timestamp}, null, null, "timestamp desc", "1");
				}
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						map.put("fromname", cursor.getString(cursor.getColumnIndex("fromname")));
						map.put("isgroup", cursor.getInt(cursor.getColumnIndex("isgroup")));
						map.put("threadid", cursor.getString(cursor.getColumnIndex("threadid")));
					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	public static String getGroupName(String threadID) {

		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		new ContentValues();

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				// The first non-empty fromname in the thread, with no ordering, so any named row
				// may supply it.
				cursor = dbEnc.query(true, "msg", new String[]{"fromname"},
						" threadid  = ? AND length(fromname) > 0", new String[]{threadID}, null, null, null, "1");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndex("fromname"));
					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Also returned when the query fails.
		return "UnknownGroupName";
	}

	// Image attachments (type 0) of a thread whose files still exist, oldest first
	public static ArrayList loadThreadAttachments(String threadID) {

		// Files that no longer exist on disk are skipped, and ".SSS" text is removed from each
		// timestamp.
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		ArrayList msgValues = new ArrayList();
		ContentValues map = new ContentValues();
		Cursor cursor = null;

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				cursor = dbEnc.query(true, "msg", new String[]{"attachment_path, timestamp, attachment"},
						" threadid  = ? AND (attachment_type = 0) AND iscall = 0", new String[]{threadID}, null,
						null, "timestamp asc", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							if (new File(cursor.getString(cursor.getColumnIndex("attachment_path"))).exists()) {
								map.put("attachment_path", cursor.getString(cursor.getColumnIndex("attachment_path")));
								map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")).replace(".SSS", ""));
								map.put("attachment", cursor.getBlob(cursor.getColumnIndex("attachment")));
								msgValues.add(map);
								// A fresh map is created after each add, so list entries never
								// share one ContentValues object.
								map = new ContentValues();
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msgValues;
	}

	// Image attachments (type 0) when imagesOnly, else file attachments of type 1, 2 or 6
	public static boolean hasAttachments(String threadID, Boolean imagesOnly) {

		// LIMIT 1 is used because only the existence of a matching row counts. Failures return
		// false.
		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		new ArrayList();
		new ContentValues();
		Boolean found = false;

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				if (imagesOnly) {
					cursor = dbEnc.query(true, "msg", new String[]{"attachment_path, msg, attachment_type"},
							" threadid  = ?"
									+ " AND attachment_type = 0 AND length(attachment_path) > 1 and iscall = 0",
							new String[]{threadID}, null, null, null, "1");
				} else {
					cursor = dbEnc.query(true, "msg", new String[]{"attachment_path"},
							" threadid  = ?"
									+ " AND (attachment_type = 1 OR attachment_type = 2 OR attachment_type = 6) and iscall = 0",
							new String[]{threadID}, null, null, null, "1");
				}
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						found = true;
					} else {
						found = false;
					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	public static boolean messageExists(String threadID, String day, String msg) {

		Cursor cursor = null;
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		new ArrayList();
		new ContentValues();
		Boolean found = false;

		try {

			try {
				SQLiteDatabase dbEnc = dbHelper.getReadableDatabase();

				// day is matched as a prefix of timestamp, so a date-only string matches any time
				// on that date. Thread and text must match exactly.
				cursor = dbEnc.query(true, "msg", new String[]{"threadid"},
						" threadid  = ? AND msg = ? AND timestamp like ? || '%'"
								+ " and iscall = 0", new String[]{threadID, msg, day}, null, null, null, "1");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						found = true;
					} else {
						found = false;
					}
					cursor.close();
				}
			} catch (Exception e) {

				Crittercism.logHandledException(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	// True when the thread holds the given message text or any secure (soap) message
	public static boolean hasMessageOrSecure(String threadID, String msg) {

		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		new ContentValues();
		Cursor cursor = null;
		SQLiteDatabase dbEnc = null;

		try {
			dbEnc = dbHelper.getReadableDatabase();
			// Call rows are not excluded here.
			cursor = dbEnc.query(true, "msg", new String[]{"recipient"},
					" threadid = ? AND (msg = ? OR SOAP = 1)", new String[]{threadID, msg}, null, null,
					null, "1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return true;
				}
				cursor.close();
			}
			return false;
		} catch (Exception e) {

			Crittercism.logHandledException(e);
			return false;
		} finally {
			// The shared helper from HoudiniApplication stays open, since other threads may be
			// using it.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Up to six recent recipients, comma terminated, of threads without secure messages or the given text
	public static String getRecentRecipients(String msg) {

		Cursor cursor = null;
		String recipients = "";
		MmsDatabaseHelper dbHelper = HoudiniApplication.getDatabaseHelper();
		new ContentValues();
		SQLiteDatabase dbEnc = null;

		try {
			dbEnc = dbHelper.getReadableDatabase();
			// Thread ids must be 8 to 14 characters long. Threads with any soap row or any row
			// holding the given text are excluded.
			cursor = dbEnc.rawQuery("select distinct recipient from msg where threadid not in (select distinct threadid from msg where soap = 1 and iscall = 0 and threadid is not null)  and threadid not in (select distinct threadid from msg where msg = ?"
							+ ") and length(threadid) > 7 and length(threadid) < 15 and recipient is not null and iscall = 0 and soap <> 1  order by timestamp desc limit 6",
					new String[]{msg});
			if (cursor.moveToFirst()) {
				do {
					// Each recipient is followed by a comma, so two results give "a,b,".
					recipients = recipients + cursor.getString(cursor.getColumnIndex("recipient")) + ",";
				} while (cursor.moveToNext());
			} else {
				recipients = "";
			}
		} catch (Exception e) {

			Crittercism.logHandledException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The shared helper stays open for other threads.
		}
		return recipients;
	}

	/**
	 * The three SeekBar callbacks take no action.
	 */
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}

	/**
	 * Starts ContactPreviewLoader on a new thread to fill the header views, and returns at once.
	 */
	public final void showContactHeader(Context context, TextView name, TextView number, TextView status, ImageView avatar, TextView separator, View listheader, LayoutInflater inflater, String threadID) {

		AppUtils.releaseMediaResources();

		Thread loaderThread = new Thread(new ContactPreviewLoader(this, context, name, number, status, avatar, separator, listheader, inflater, threadID));
		loaderThread.start();

		AppUtils.releaseMediaResources();
	}

	/**
	 * Sets threadFilter and then starts ConversationReloadRunnable on a new thread.
	 */
	public final void refreshGroupView(Context context, ListView callLogListView, LayoutInflater inflater, String filter, String whereAdd) {
		AppUtils.releaseMediaResources();
		threadFilter = filter;
		Thread loaderThread = new Thread(new ConversationReloadRunnable(this, context, callLogListView, inflater, whereAdd));
		loaderThread.start();
		AppUtils.releaseMediaResources();
	}

	/**
	 * Thread ids hidden from the lists. saveMessage removes an id when a new message is saved for
	 * it. The list has no synchronization of its own.
	 */
	public static ArrayList hiddenThreads = new ArrayList<String>();

}
