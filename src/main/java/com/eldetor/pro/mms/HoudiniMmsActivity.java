/*
 * Runs one conversation screen, for either a single contact or a group. It reads the recipient and
 * any shared text or files from the launching intent, shows the thread that MessageStore holds,
 * and lets the user compose text with up to five attachments, record voice notes, insert emoji,
 * place calls, select and delete messages, and swipe to neighbouring conversations. Clicks, menus
 * and picker results all feed one compose state (recipientNumber, recipientName, attachmentPath,
 * attachmentType and the attachments list). The send paths store each outgoing row in MessageStore
 * before a thread or a delayed runnable transmits it. Static fields such as instance, prefs,
 * uiHandler, selectionMode and selectedRowIds are shared with the helper listener, runnable and
 * sender classes, which also reach instance state through the static ...Of and ...For accessors;
 * setupViews must run before any method that looks up views.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.contextmenu.ContextMenuHelper;
import com.crittercism.app.Crittercism;
import com.eldetor.pro.emoji.EmojiPanel;
import com.lamerman.FileDialog;
import com.luminous.pick.CustomGalleryActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HoudiniMmsActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Default shared preferences. onCreate assigns it, so onStart and onResume, which read
	 * "autoplaynotes" from it, depend on onCreate having run first in this process.
	 */
	public static SharedPreferences prefs;
	/**
	 * True from onResume until onPause.
	 */
	public static Boolean isForeground = false;
	/**
	 * Reset to null by every onCreate. storeAndSend records the first recipient stored here; once
	 * it is set, sending from an original number that differs from it writes the recipient back
	 * into the recipient field.
	 */
	public static String lastRecipient = null;
	public static Boolean pendingFlag = false;
	/**
	 * Own number as returned by NativeService.loadRealmDn when the screen is created.
	 */
	public static String myNumber = "";
	/**
	 * Passed to MmsSender with every device send.
	 */
	static int imageMaxSize = 640;

	/**
	 * Caret offset used when result 13 splices a smiley into the message box. It must lie between
	 * 0 and the current text length for the substring calls there, and that handler moves it past
	 * the inserted smiley and its spacing.
	 */
	static int cursorPosition = -1;

	/**
	 * Set to the newest activity at the very start of onCreate. Dialog builders, MessageStore
	 * constructors and runOnUiThread posts in this class go through it rather than through this.
	 */
	public static HoudiniMmsActivity instance = null;
	static String lastText = "";
	private static Boolean pickerCancelled = false;
	public static Handler uiHandler = null;

	/**
	 * onResume overwrites this with the resumed screen's activityId. onDestroy clears
	 * AppUtils.isChatOpen only while the key still matches, so destroying an older chat screen
	 * does not clear the flag for a newer one that resumed later.
	 */
	public static String instanceKey = UUID.randomUUID().toString();
	private static final String[] CONTACT_PROJECTION = new String[] {
			"_id", "primary_phone", "type", "number", "label", "name" };

	/**
	 * Raised by startRecording once the recorder has started, and lowered at the top of
	 * stopRecording.
	 */
	public static Boolean isRecording = false;
	/**
	 * Static, so it outlives a single screen. It is toggled by the select-messages menu item,
	 * context item 99 and back presses, and every change is followed by notifyDataSetChanged and
	 * updateHeaderLayout, which empties selectedRowIds when the mode ends.
	 */
	public static boolean selectionMode = false;
	/**
	 * Boxed rowid Longs of the checked rows. Rows are only ever looked up with contains, so adding
	 * an id twice does not change which rows count as selected.
	 */
	public static ArrayList selectedRowIds = new ArrayList();
	/**
	 * Shared player for voice notes. Placing calls and starting recordings are both refused while
	 * it is playing.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();

	boolean viewsReady;
	/**
	 * Static copy of this activity, set at the end of setupViews; toasts and a few startActivity
	 * calls use it instead of this.
	 */
	static HoudiniMmsActivity context;
	ImageButton smileyButton;
	EmojiPanel emojiPanel;
	ListView listView;
	EditText messageInput;
	View rootView;
	EditText messageField;

	/**
	 * Set by KeyboardVisibilityListener: the height the soft keyboard takes and whether it is up.
	 */
	int keyboardHeight = 0;
	boolean keyboardVisible = false;

	private String forwardText = null;
	private String forwardAttachmentPath = null;
	private int forwardAttachmentType = -1;

	/**
	 * Thread key of the open conversation: a phone number with its formatting stripped, or the
	 * group id when isGroup is set. Null or empty means no recipient yet. Lengths 8 to 10 are
	 * routed to the invite screen, and only lengths of 11 or more get presence polling.
	 */
	String recipientNumber = null;
	String recipientName = null;
	/**
	 * Last number shown in the header. onDestroy blanks the recipient when this still equals
	 * recipientNumber.
	 */
	String lastNumber = null;

	/**
	 * Kind of the current attachment, as the code assigns it: -1 none, 0 image, 1 video, 2 audio,
	 * 4 contact card, 5 location file, 6 recorded voice note.
	 */
	int attachmentType = -1;
	/**
	 * File path of the current attachment. Pickers set it together with attachmentType before
	 * addAttachmentToList copies the pair into attachments.
	 */
	String attachmentPath = null;
	/**
	 * ContentValues entries holding "attachtype" and "attachpath", capped at five by
	 * addAttachmentToList. With more than one entry, the preview shows a count and tapping it
	 * opens AttachmentListActivity.
	 */
	ArrayList attachments = new ArrayList();

	/**
	 * Text to put into the message box the next time restoreMessageText runs. It comes from the
	 * "msg" extra, or from restoreDraft after a failed store.
	 */
	String pendingMessage = null;

	Boolean bypassCheck = false;
	/**
	 * Set when a send clears the compose area or a draft is put back.
	 */
	Boolean forceRefresh = false;

	/**
	 * Parsed from the "max_messages" preference, default 20; the initial 10 applies only until
	 * onCreate parses the preference.
	 */
	public long maxMessages = 10L;

	/**
	 * Random id of this screen, compared against instanceKey.
	 */
	public String activityId = UUID.randomUUID().toString();

	public Timer refreshTimer = null;

	/**
	 * Set only by an "isgroup" extra equal to 1. It hides the number field and the call and cell
	 * menu items, and makes storeAndSend and sendAttachment refuse to send without a network.
	 */
	Boolean isGroup = false;

	Boolean pendingSend = false;

	long lastStartTime = 0L;

	/**
	 * Output file chosen by openCamera before the camera starts. Result 3 reads it back because
	 * the capture result carries no path.
	 */
	private String cameraPath = "";

	/**
	 * 0 means the keyboard is in use, 1 means push-to-talk. It decides whether the attach button
	 * shows and which way btnSwitchP2tKeypad switches.
	 */
	int keypadMode = 0;

	/**
	 * x+y sum of the push-to-talk touch-down point; the touch listeners compare the release with it.
	 */
	int touchStart = 0;

	/**
	 * Repeating presence poll. onPause, onDestroy and handleSwipe cancel and null it, and
	 * updateTypingIndicator(false) builds a new one, because a cancelled Timer cannot take new
	 * tasks.
	 */
	private Timer typingTimer = new Timer();
	/**
	 * Carries one-shot presence refreshes from updateTypingIndicator(true); onDestroy cancels it.
	 */
	private Timer presenceTimer = new Timer();
	com.uraroji.garage.android.a.a_2 audioRecorder = null;
	private MediaRecorder mediaRecorder = null;

	/**
	 * Temporary file of the note being recorded. stopRecording nulls it once it has taken the
	 * path, so a second stop returns "".
	 */
	File audioFile = null;

	private ProgressDialog progressDialog = null;
	/**
	 * recordStart and recordEnd are System.nanoTime stamps. startRecording refuses to start again
	 * within one second of recordEnd, and stopRecording measures the note from recordStart.
	 */
	private long recordStart = 0L;
	private long recordEnd = 0L;
	/**
	 * Exists only while the "autoplaynotes" preference is on. It is paused in onStop and onPause,
	 * resumed in onStart and onResume, and stopped in onDestroy or when the preference is switched
	 * off.
	 */
	private AudioQueuePlayer audioPlayer = null;
	/**
	 * List scroll state saved by onSaveInstanceState and applied once by onResume, which then
	 * drops it.
	 */
	private Parcelable listState = null;

	/**
	 * Font style last applied; onResume reapplies the theme only when the preference now names a
	 * different style resource.
	 */
	FontSize fontStyle = FontSize.PhoneSmall;

	private boolean exitPending = false;

	/**
	 * Compared with 24 in sendMessage before a message goes to a recipient who has not been seen
	 * for a long time.
	 */
	public int typingSeconds = -1;

	/**
	 * Filled by confirmDeleteMessages with the ContentValues of every selected row before its
	 * dialogs open.
	 */
	ArrayList selectedMessages = new ArrayList();

	/**
	 * Its adapter backs the message list; selection and delete code read rows from
	 * messageStore.adapter.
	 */
	public MessageStore messageStore = null;

	/**
	 * Ringtone started by the ".ring" command; a second ".ring" stops it and clears this.
	 */
	Ringtone ringtone = null;

	final SwipeDetector swipeDetector = new SwipeDetector();

	/**
	 * Registration status string of the call stack. It is refreshed in onResume and
	 * updateCallIcon, and only "Registered" lets the call button route calls inside the app.
	 */
	private String regStatus = "Not Registered";
	/**
	 * Recipient call status code. "0" and "1" count as reachable (yellow and normal call icon);
	 * updateTypingIndicator sets "2" for other one-to-one numbers and "3" for groups.
	 */
	String userSipStatus = "-5";
	Boolean recipientSet = false;
	/**
	 * Cleared by ChatRecipientTextWatcher when a typed recipient resolves.
	 */
	boolean recipientError = false;
	/**
	 * Cleared by MessageTextWatcher on every change that the screen did not make itself.
	 */
	boolean userEdited = false;

	int pendingCount = 0;

	private final int defaultRequest = 15;

	/**
	 * Listens for local "sipRegStatusChanged" broadcasts. onResume registers it only when SIP is
	 * enabled, the thread is not a group and sendMethod is not 0; onPause unregisters it.
	 */
	private BroadcastReceiver sipStatusReceiver = new NetworkStateReceiver(this);

	AbsListView.OnScrollListener scrollListener = new NoOpScrollListener(this);

	int scrollState = 0;

	/**
	 * Lets the helper classes reset the attachment kind to none (-1) on a given screen.
	 */
	static void clearAttachmentTypeOf(HoudiniMmsActivity ctx) {
		ctx.attachmentType = -1;
	}

	static void clearAttachmentPathOf(HoudiniMmsActivity ctx) {
		ctx.attachmentPath = null;
	}

	static void clearPendingMessageOf(HoudiniMmsActivity ctx) {
		ctx.pendingMessage = null;
	}

	/**
	 * Puts the screen's keypadMode into push-to-talk (1) without touching the views.
	 */
	static void enableVoiceModeOf(HoudiniMmsActivity ctx) {
		ctx.keypadMode = 1;
	}

	/**
	 * Builds the screen state from the intent in stages: static resets, views, an ACTION_SEND
	 * stream, a data URI, then the extras. A shared attachment returns early after launching the
	 * contact picker, a "call" extra dials and finishes, and every other path ends by cancelling
	 * the chat notification, restoring a saved draft and choosing where the focus goes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate so that anything the superclass triggers already sees
		// this activity as the current one.
		instance = this;
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		InboxActivity.context = HoudiniMmsActivity.this;
		ConversationLoadTask.isLoading = true;

		// Per-screen attachment state is reset here because the static lastRecipient and the same
		// activity class can be reused across conversations.
		lastRecipient = null;
		attachmentPath = null;
		attachmentType = -1;
		attachments = new ArrayList();

		// Created once, on the thread that runs the first onCreate, and reused by every later
		// screen and by the sender threads that post back through it.
		if (uiHandler == null) {
			uiHandler = new Handler();
		}

		messageStore = new MessageStore(this);

		myNumber = NativeService.loadRealmDn(HoudiniMmsActivity.this);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(HoudiniMmsActivity.this);

		if (prefs.getBoolean("autoplaynotes", false)) {
			audioPlayer = new AudioQueuePlayer(this);
			new Thread(audioPlayer).start();
		}

		// Must come before everything below that calls findViewById or updates the preview and
		// recipient views.
		setupViews();

		Intent pendingIntent2 = getIntent();
		Bundle extras2 = pendingIntent2.getExtras();
		// An ACTION_SEND with a stream is resolved to a file path through the media store DATA
		// column. Any failure is swallowed, and the EXTRA_STREAM branch further down reads the
		// same stream again.
		if (Intent.ACTION_SEND.equals(pendingIntent2.getAction())) {
			if (extras2.containsKey(Intent.EXTRA_STREAM)) {
				try {
					Uri uriFromOtherApps = (Uri) extras2.getParcelable(Intent.EXTRA_STREAM);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uriFromOtherApps, filePathColumn, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
					cursor.moveToFirst();
					attachmentPath = cursor.getString(columnIndex);
					updateAttachmentPreview();
				} catch (Exception ex) {
					getClass().getName();
					ex.toString();
					AppUtils.releaseMediaResources();
				}
			} else {
				extras2.containsKey(Intent.EXTRA_TEXT);
			}
		}

		Bundle extras = getIntent().getExtras();
		updateAttachmentPreview();
		updateRecipientView();

		restoreMessageText();

		// A missing, empty or non-numeric preference falls back to 20; for example "50" gives 50
		// and "abc" gives 20.
		String maxMessagesTemp = prefs.getString("max_messages", "20");
		if (maxMessagesTemp == null || maxMessagesTemp.length() == 0) {
			maxMessagesTemp = "20";
		}

		try {
			maxMessages = Long.parseLong(maxMessagesTemp);
		} catch (Exception zex) {
			maxMessages = 20L;
		}

		EditText messageEdit = findViewById(R.id.editTextMessage);

		try {
			NativeService.resolveRealmDn(true, HoudiniMmsActivity.this);
		} catch (Exception ex) {
			ex.getMessage();
		}

		// getData() is null when the screen was not opened with a URI, and the resulting exception
		// is ignored. With a URI such as smsto:+1 555-0100, the part after the scheme is stripped
		// of formatting, and the header shows the contact name, or the number when no contact
		// matches.
		try {
			recipientSet = true;
			recipientNumber = getIntent().getData().getSchemeSpecificPart().toString();
			recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
			recipientName = HoudiniMmsActivity.lookupContactName(this, recipientNumber);
			if (recipientName == null) {
				recipientName = recipientNumber;
			}
			updateRecipientView();
		} catch (Exception ex) {
			// probably didn't start from an external intent...
		}

		if (extras != null) {

			// Content shared from another app: startCompose clears any recipient and draft, the
			// stream becomes the attachment, the contact picker opens, and the method returns
			// before the notification, registration and focus steps.
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				// shared from another app (attachment)

				startCompose();

				Uri u = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				// With no single URI, the stream extra is treated as a list. Each entry is added
				// as an image (type 0) until addAttachmentToList refuses the sixth.
				if (u == null) {
					ArrayList<Parcelable> uris = extras
							.getParcelableArrayList(Intent.EXTRA_STREAM);
					Iterator<Parcelable> iterator = uris.iterator();
					while (iterator.hasNext()) {
						attachmentPath = getPathFromUri((Uri) iterator.next());
						attachmentType = 0;
						if (!addAttachmentToList()) {
							break;
						}
					}
				} else {
					attachmentPath = getPathFromUri(u);
					if (attachmentPath != null && attachmentPath.length() > 0) {

						// The kind is matched by substring of the MIME type: "video/mp4" gives 1
						// and "text/x-vcard" gives 4, while "application/pdf" is rejected with a
						// toast. When the extension maps to no MIME type, no branch runs, so the
						// path stays set and the type keeps its value.
						String extension = MimeTypeMap
								.getFileExtensionFromUrl(attachmentPath);
						String mime = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(extension);
						if (mime != null && mime.length() > 0) {
							if (mime.indexOf("audio") != -1) {
								attachmentType = 2;
							} else if (mime.indexOf("video") != -1) {
								attachmentType = 1;
							} else if (mime.indexOf("image") != -1) {
								attachmentType = 0;
							} else if (mime.indexOf("vcard") != -1) {
								attachmentType = 4;
							} else {
								// not a valid attachment type...
								attachmentType = -1;
								attachmentPath = null;

								Toast.makeText(
                                        this,
										R.string.unsupported_type_of_attachment,
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(this,
								R.string.unsupported_type_of_attachment,
								Toast.LENGTH_LONG).show();
					}
				}

				updateAttachmentPreview();
				pickContact();
				return;

			}

			// Remaining launches name a thread: "recipient" is its key, and "msg" preloads the
			// message box through pendingMessage.
			recipientSet = true;
			String ex = extras.getString("recipient");

			if (extras.containsKey("msg")) {
				pendingMessage = extras.getString("msg");
				restoreMessageText();
			}

			// For a group, the recipient extra is the group id and "groupname" is the shown title.
			// ex is then emptied so that the number handling below skips the group id, and
			// forwarded attachments arrive either as a list or as a single path and type.
			if (extras.containsKey("isgroup")) {
				if (extras.getInt("isgroup") == 1) {
					String groupName = extras.getString("groupname");
					recipientNumber = ex;
					recipientName = groupName;
					isGroup = true;

					if (extras.containsKey("attachments")) {
						attachments = extras
								.getParcelableArrayList("attachments");
					} else if (extras.containsKey("attach_path")) {
						attachmentPath = extras.getString("attach_path");
					}

					if (extras.containsKey("attach_type")) {
						attachmentType = extras.getInt("attach_type");
						updateAttachmentPreview();
					}

					updateRecipientView();
					ex = "";
				} else {
					isGroup = false;
				}
			}

			// A "wearenotification2" extra replaces the recipient number when present. With
			// neither extra, a new compose starts, prefilled from "sms_body" or from shared text;
			// for example subject "Re" and text "Hi" give "Re\r\nHi".
			String wardialer = extras.getString("wearenotification2");

			if (wardialer == null && ex == null) {
				// no extras on which to act...
				startCompose();

				String txt = extras.getString("sms_body");
				if (txt == null) {

					// these may come from a share...
					txt = extras.getString(Intent.EXTRA_TEXT);
					String subj = extras.getString(Intent.EXTRA_SUBJECT);
					if (txt != null) {

						if (subj != null) {
							txt = subj + "\r\n" + txt;
						}
						messageEdit.setText(txt);
					}
				} else {
					messageEdit.setText(txt);
				}

			} else {

				extras.getString("notificationfrom2");
				if (wardialer != null) {
					ex = wardialer;
				}

				// An empty key means a group, which was already set up above, or a plain new
				// compose when isGroup is false.
				if (ex.length() != 0) {
					recipientNumber = ex.toString();
					recipientNumber = AppUtils
							.stripPhoneFormatting(recipientNumber);
					if (!isGroup) {
						recipientName = HoudiniMmsActivity.lookupContactName(
								this, recipientNumber);
						if (recipientName == null) {
							recipientName = recipientNumber;
						}
					}
					lastNumber = recipientNumber;
					updateRecipientView();

					getSystemService(Context.NOTIFICATION_SERVICE);

					String call = extras.getString("call");

					// A non-empty "call" extra dials that number and closes the screen without
					// showing the chat.
					if (call != null && call.length() != 0) {
						AppUtils.placeCall(this, call);
						finish();
						return;
					}
				} else if (!isGroup) {
					startCompose();
				}
			}
		}

		// Notification 255 is cancelled on API 16 and later only while the keyguard is unlocked,
		// so it stays on the lock screen. Older devices cancel it unconditionally, and any error
		// is ignored.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (!myKM.isKeyguardLocked()) {
					notificationManager.cancel(255);
				}
			} else {
				notificationManager.cancel(255);
			}
		} catch (Exception ex) {

		}

		AppUtils.saveUsername(this);

		try {
			AppUtils.checkSimAndRegister(false, this, false, true);
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}

		// Draft saved by onPause in NativeService.pendingRequests under this number. It is
		// restored only when no explicit "msg" extra arrived and the box is still empty.
		if ((pendingMessage == null || pendingMessage.length() == 0)
				&& recipientNumber != null
				&& NativeService.pendingRequests.containsKey(recipientNumber)) {
			String msg = messageEdit.getText().toString();
			if (msg == null || msg.length() == 0) {
				messageEdit.append((CharSequence) NativeService.pendingRequests
						.get(recipientNumber));
			}
		}

		// Group threads are loaded here as well.
		if (isGroup) {
			refreshMessages(false, false);
		}

		// With a known recipient, the keyboard starts hidden and the message box takes focus;
		// otherwise the recipient field takes focus.
		if (recipientNumber != null && recipientNumber.length() > 0) {
			recipientSet = true;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			messageEdit.requestFocus();
		} else {
			getSystemService(INPUT_METHOD_SERVICE);
			if (recipientNumber != null && recipientNumber.length() != 0) {
				messageEdit.requestFocus();
			} else {
				((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient))
						.requestFocus();
			}
		}

		AppUtils.showUnlimitedWifiDialog(this, false);
	}

	/**
	 * Applies the font theme before setContentView so that the inflated views pick it up. The
	 * layout is inflated from scratch here, which is why result 5 calls this again after the
	 * preferences change and then restores the draft text itself. It also wires every click,
	 * touch, text and scroll listener, passing this to the helper classes.
	 */
	private void setupViews() {
		try {
			// If the font preference cannot be read, the small phone style is applied and
			// fontStyle keeps its previous value.
			getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
			fontStyle = new Preferences(this).getFontSize();
		} catch (Exception zex) {
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
		}

		setContentView(R.layout.main_modern);

		ImageButton smileyBtn = findViewById(R.id.btnSmiley);
		AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView RecipientName = findViewById(R.id.textViewMessage);
		TextView RecipientNumber = findViewById(R.id.textViewMessageInfo);

		ImageButton close1 = findViewById(R.id.buttonNoSearch);
		close1.setColorFilter(getResources()
				.getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);

		ImageButton smileyButton1 = findViewById(R.id.btnSmiley);
		ImageButton btnSend = findViewById(R.id.btnSend);
		Button btnRecipient = findViewById(R.id.btnRecipient);
		ImageButton btnClear = findViewById(R.id.btnClear);
		ImageView imageView = findViewById(R.id.imageView);
		ImageView contactImageView = findViewById(R.id.contactImageView);
		ImageView backImageView = findViewById(R.id.backImageView);
		ImageView backCheckBoxImageView = findViewById(R.id.backCheckBoxImageView);
		ImageButton close = findViewById(R.id.buttonNoSearch);
		ImageButton btnSwitchP2tKeypad = findViewById(R.id.btnSwitchP2tKeypad);
		Button btnP2T = findViewById(R.id.btnP2T);
		ImageView Attach = findViewById(R.id.btnAttach);
		ImageView callImageView = findViewById(R.id.callImageView);
		TextView RecipientNumber1 = findViewById(R.id.textViewMessageInfo);
		findViewById(R.id.textViewMessage);
		EditText editTextMessage = findViewById(R.id.editTextMessage);
		ImageView selectAllCheckBox = findViewById(R.id.selectAllCheckBox);
		ImageView unselectAllCheckBox = findViewById(R.id.unselectAllCheckBox);
		ImageView deleteSelected = findViewById(R.id.deleteSelected);

		// Context menus for the call and attach buttons are filled in by onCreateContextMenu.
		registerForContextMenu(callImageView);
		registerForContextMenu(Attach);

		callImageView.setOnClickListener(this);
		Attach.setOnClickListener(this);

		TextView textViewTyping = findViewById(R.id.textViewTyping);

		close.setOnClickListener(this);
		smileyButton1.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnRecipient.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		imageView.setOnClickListener(this);
		contactImageView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		backCheckBoxImageView.setOnClickListener(this);
		RecipientNumber1.setOnClickListener(this);
		editTextMessage.setOnClickListener(this);
		selectAllCheckBox.setOnClickListener(this);
		unselectAllCheckBox.setOnClickListener(this);
		deleteSelected.setOnClickListener(this);

		// A long press on the call button and on send goes to dedicated listeners. The two touch
		// listeners below drive push-to-talk recording and use touchStart to judge where the
		// finger was released.
		callImageView.setOnLongClickListener(new CallLongClickListener(this));

		btnSend.setOnLongClickListener(new ToggleLongClickListener(this));

		btnSwitchP2tKeypad.setOnClickListener(this);
		btnP2T.setOnClickListener(this);

		btnSwitchP2tKeypad.setOnTouchListener(new PushToTalkTouchListener(this));
		btnP2T.setOnTouchListener(new HoldToTalkTouchListener(this, Attach));

		textViewTyping
				.setOnClickListener(new TypingLinkClickListener(this));

		// change smiley's background
		if ((NativeService.sendMethod == 0) || (NativeService.serviceEnabled)) {
			smileyBtn.setBackgroundResource(R.drawable.smiley2);
		}

		// Unfiltered cursor over all contacts that feeds the recipient autocomplete suggestions.
		Cursor contactMatches = HoudiniApplication.getResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		recipient.setAdapter(new ChatContactSuggestionAdapter(this, contactMatches));

		ListView listView = findViewById(R.id.listView);
		listView.setOnScrollListener(new ListScrollListener(this, listView));

		listView.setOnCreateContextMenuListener(new MessageContextMenuListener(
				this));
		listView.setOnItemClickListener(new AttachmentClickListener(this,
				listView));
		// Normal transcript mode with stacking from the bottom keeps the newest message at the
		// bottom, and the list scrolls to new rows only while the user is already at the end.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setStackFromBottom(true);
		// The same SwipeDetector watches both the list and the empty area below it; handleSwipe
		// reads its result.
		listView.setOnTouchListener(swipeDetector);

		View emptySpaceView = findViewById(R.id.emptySpaceView);
		emptySpaceView.setOnClickListener(new SendClickListener(this));
		emptySpaceView.setOnTouchListener(swipeDetector);

		final EditText text = findViewById(R.id.editTextMessage);
		findViewById(R.id.btnSwitchP2tKeypad);
		findViewById(R.id.btnSend);

		text.addTextChangedListener(new MessageTextWatcher(this, text,
				RecipientNumber, RecipientName));

		// setBackground exists from API 16 on; older devices use the deprecated
		// setBackgroundDrawable.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
			text.setBackground(getResources().getDrawable(R.drawable.edit_text_design));
			recipient.setBackground(null);
		} else {
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design));
			recipient.setBackgroundDrawable(null);
		}

		// isGroup is still false during the first call from onCreate, so these recipient listeners
		// are attached then and are skipped only when result 5 rebuilds the views of a group
		// thread.
		if (!isGroup) {
			recipient.setOnItemClickListener(new RecipientItemClickListener(this));
			recipient.addTextChangedListener(new ChatRecipientTextWatcher(this));
		}

		text.setOnEditorActionListener(new SendOnEnterListener(this));

		Boolean nicemode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("nicemode", false);

		textViewTyping = (TextView) findViewById(R.id.textViewTyping);
		// The typing and presence line is hidden when sendMethod is 0.
		if (NativeService.sendMethod == 0) {
			textViewTyping.setVisibility(View.GONE);
		} else {
			textViewTyping.setVisibility(View.VISIBLE);
		}

		// The "nicemode" preference switches to a white skin. The info view is filled with "160/1"
		// when empty, and the older edit-text background is used.
		if (nicemode) {

			RelativeLayout mainLayout = findViewById(R.id.HoudiniMms);

			TextView messageInfo = findViewById(R.id.textViewMessageInfo);
			mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			textViewTyping.setBackgroundColor(Color.parseColor("#ffffff"));

			messageInfo.setBackgroundColor(0x00000000);
			messageInfo.setVisibility(View.VISIBLE);

			if (messageInfo.getText().length() == 0) {
				messageInfo.setText("160/1");
			}

			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
				text.setBackground(getResources().getDrawable(R.drawable.edit_text_design_old));
				recipient.setBackground(null);
			} else {
				text.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design_old));
				recipient.setBackgroundDrawable(null);
			}

			TextView btnSendMessage = findViewById(R.id.textViewMessage);
			btnSendMessage.setTextColor(Color.parseColor("#009900"));
		}

		// View references cached for the emoji code. KeyboardVisibilityListener watches layout
		// passes of the list to keep keyboardHeight and keyboardVisible current.
		context = this;
		rootView = findViewById(R.id.HoudiniMms);
		messageInput = (EditText) findViewById(R.id.editTextMessage);
		emojiPanel = new EmojiPanel(this);
		smileyButton = (ImageButton) findViewById(R.id.btnSmiley);

		this.listView = (ListView) findViewById(R.id.listView);
		messageField = (EditText) findViewById(R.id.editTextMessage);

		final View activityRootView = this.listView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, activityRootView));
	}

	/**
	 * Ids 666 to 674 come from the attach and call menus and are handled without a list position.
	 * Every other id is a message-row action that reads the row at the menu's adapter position.
	 * Exceptions from any branch are logged, and the method returns true except when an attachment
	 * row has no type.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			int attachTypeValue = 0;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {

				case 666:
					resetMessageView();
					return true;

				// Takes one location fix and saves the map link as a location attachment through
				// shareLocation. Without a fix, or on any error, nothing is attached and no
				// message is shown.
				case 667: {
					String strLocationGoogleMaps = null;
					try {
						GPSTracker gpsTracker = new GPSTracker(this);
						gpsTracker.getLocation();
						if (gpsTracker.canGetLocation()) {
							strLocationGoogleMaps = gpsTracker.googleMapsLink;
						}
						gpsTracker.stopUsingGPS();
						if (strLocationGoogleMaps != null) {
							shareLocation(strLocationGoogleMaps);
						}
					} catch (Exception ex) {
					}
					return true;
				}

				case 668:
					pickContactForShare();
					return true;

				case 669:
					pickVideo();
					return true;

				case 670:
					pickAudio();
					return true;

				case 671:
					openGallery();
					return true;

				case 672:
					openCamera();
					return true;

				case 673:
					if (!NativeService.callActive) {
						makeCall();
					}
					return true;

				case 674:
					AppUtils.placeCall(this, recipientNumber);
					return true;

				default: {

					int index = info.position;
					ListView listView = findViewById(R.id.listView);

					switch (item.getItemId()) {

						// Rows without a path are ignored, and rows with an empty attachment_type
						// get a toast. The type is passed as 0 so that openAttachment does not
						// skip audio, and the rowid lets it mark the row read after opening.
						case 0:
							// "Open Attachment"
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								long rowid = cv.getAsLong("rowid");

								String filePath = cv.getAsString("attachment_path");

								if (filePath == null) {
									// no attachment
									return true;
								}

								try {
									String attachmentTypeString = cv
											.getAsString("attachment_type");
									if (attachmentTypeString == null
											|| attachmentTypeString.length() == 0) {
										Toast.makeText(
												this,
												R.string.No_attachment,
												Toast.LENGTH_LONG).show();
										return false;
									}
								} catch (Exception ex) {

								}
								openAttachment(filePath, 0, rowid);
							} catch (Exception ex) {

							}
							break;

						// Opens FileDialog with the row's file name and path; result 11 copies the
						// file to the chosen place.
						case 1:
							// "Save Attachment"
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								String filePath = cv.getAsString("attachment_path");

								if (filePath == null || filePath.length() == 0) {
									return true;
								}

								new Intent(Intent.ACTION_VIEW);

								if (filePath != null) {
									File file = new File(filePath);
									Intent intent = new Intent(HoudiniMmsActivity.instance,
											FileDialog.class);
									intent.putExtra("START_PATH", "/mnt/sdcard");
									intent.putExtra("FILE_NAME", file.getName());
									intent.putExtra("FILE_PATH", filePath);
									startActivityForResult(intent, 11);
								}
							} catch (Exception ex) {

							}
							break;

						// Loads the row's text and attachment into the compose area and sends them
						// at once. An unparsable type leaves the previous attachmentType in place.
						case 2:
							// "Copy To Message Box" and send
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);

								String newText = cv.getAsString("msg");
								EditText messageEdit = findViewById(R.id.editTextMessage);
								messageEdit.setText(newText);

								try {
									attachmentType = Integer.parseInt(cv
											.getAsString("attachment_type"));
								} catch (Exception ex) {

								}
								attachmentPath = cv.getAsString("attachment_path");
								updateAttachmentPreview();
								sendMessage();
							} catch (Exception ex) {

							}
							break;

						// Keeps the row's text and attachment in the forward fields and opens the
						// multi-recipient screen with an empty recipient; its result code 10 falls
						// into the default branch of onActivityResult.
						case 3:
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								cv.getAsInteger("rowid").intValue();

								forwardText = cv.getAsString("msg");
								forwardAttachmentPath = cv
										.getAsString("attachment_path");
								forwardAttachmentType = cv
										.getAsInteger("attachment_type");
								Intent intent = new Intent(HoudiniMmsActivity.instance, HoudiniMmsManyActivity.class);

								intent.putExtra("recipient", "");
								intent.putExtra("isgroup", 0);
								intent.putExtra("msg", forwardText);
								intent.putExtra("attach_path",
										forwardAttachmentPath);
								intent.putExtra("attach_type",
										forwardAttachmentType);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 10);

							} catch (Exception ex) {

							}
							break;

						// For a row with a file whose type is not 0, the dialog asks whether to
						// delete the file as well. Images and plain text get a simple
						// confirmation, and the break after the first dialog keeps the second from
						// opening.
						case 4:
							// "Delete Message"
							try {
								long rowid = ((ContentValues) listView
										.getAdapter().getItem(index)).getAsInteger("rowid").intValue();

								MessageStore messageStore = new MessageStore(
										getBaseContext());
								ContentValues cvar = MessageStore
										.loadMessage(rowid);

								if (cvar != null) {
									String attachPath = cvar
											.getAsString("attachment_path");
									int attachType = cvar
											.getAsInteger("attachment_type");

									if (attachPath != null && attachPath.length() > 0
											&& attachType != 0) {
										new AlertDialog.Builder(this)
												.setTitle(
														HoudiniMmsActivity.instance
																.getResources().getString(R.string.deleting_message))
												.setMessage(
														HoudiniMmsActivity.instance
																.getResources()
																.getString(
																		R.string.delete_attachment_too))
												.setPositiveButton(
														R.string.yes,
														new DeleteMessageListener(
																this,
																messageStore, rowid))
												.setNegativeButton(
														HoudiniMmsActivity.instance
																.getResources()
																.getString(R.string.no),
														new DeleteMessageKeepListener(
																this,
																messageStore, rowid))
												.setNeutralButton(
														HoudiniMmsActivity.instance
																.getResources()
																.getString(R.string.cancel),
														new IgnoreDialogListener(
																this)).show();
										break;
									}
								}

								new AlertDialog.Builder(this)
										.setTitle(
												HoudiniMmsActivity.instance
														.getResources()
														.getString(
																R.string.deleting_message))
										.setMessage(
												HoudiniMmsActivity.instance
														.getResources()
														.getString(R.string.are_you_sure))
										.setPositiveButton(
												HoudiniMmsActivity.instance
														.getResources()
														.getString(R.string.yes),
												new DeleteMessageQuietListener(
														this, messageStore,
														rowid))
										.setNegativeButton(
												HoudiniMmsActivity.instance
														.getResources()
														.getString(R.string.no),
												new ReturnDialogListener(this))
										.show();
							} catch (Exception ex) {

							}
							break;

						case 5:
							// "Copy To Clipboard"
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								cv.getAsInteger("rowid").intValue();
								String msg = cv.getAsString("msg");

								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(msg);
								Toast.makeText(this,
										R.string.message_copied_to_clipboard,
										Toast.LENGTH_LONG).show();

							} catch (Exception ex) {

							}
							break;

						case 6:
							// "View Details"
							Toast.makeText(this, "Todo: View message details", Toast.LENGTH_LONG).show();
							break;

						// Shares the row's text with the app's footer appended, and a subject
						// naming the current recipient.
						case 7:
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								cv.getAsInteger("rowid").intValue();
								String msg = cv.getAsString("msg");

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(
										Intent.EXTRA_TEXT,
										msg
												+ getString(R.string.sent_by_this_app));
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.message_with)
												+ recipientName);
								startActivity(Intent.createChooser(share,
										getString(R.string.share_message_text_using)));
							} catch (Exception ex) {

							}
							break;

						// Shares the row's file as a stream next to the same text and subject.
						case 8:
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);
								cv.getAsInteger("rowid").intValue();
								String msg = cv.getAsString("msg");
								String attachmentPath = cv
										.getAsString("attachment_path");
								cv.getAsInteger("attachment_type").intValue();

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");

								File file = new File(attachmentPath);

								Uri.parse(attachmentPath);
								Uri uri = Uri.fromFile(file);

								share.putExtra(
										Intent.EXTRA_TEXT,
										msg
												+ getString(R.string.sent_by_this_app));
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.message_with)
												+ recipientName);
								share.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(Intent.createChooser(share,
										getString(R.string.share_attachment_using)));
							} catch (Exception ex) {

							}
							break;

						// Forwards the row to a group chosen in SelectGroupActivity.
						case 10:
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);

								cv.getAsInteger("rowid").intValue();

								forwardText = cv.getAsString("msg");
								forwardAttachmentPath = cv
										.getAsString("attachment_path");
								forwardAttachmentType = cv
										.getAsInteger("attachment_type");

								Intent intent = new Intent(this,
										SelectGroupActivity.class);

								intent.putExtra("msg", forwardText);
								intent.putExtra("attach_path",
										forwardAttachmentPath);
								intent.putExtra("attach_type",
										forwardAttachmentType);

								startActivity(intent);

							} catch (Exception ex) {

							}
							break;

						// attachTypeValue stays 0 when the row's type does not parse, so the text
						// is resent as an image-type row.
						case 22:
							// "Resend"
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);

								String path = cv
										.getAsString("attachment_path");
								String mesg = cv.getAsString("msg");

								try {
									attachTypeValue = Integer.parseInt(cv
											.getAsString("attachment_type"));
								} catch (Exception ex) {

								}
								resendMessage(mesg, path, attachTypeValue);
								Toast.makeText(this,
										R.string.Re_sending_message,
										Toast.LENGTH_SHORT).show();
							} catch (Exception ex) {

							}
							break;

						// Like item 2, but the message goes out through sendOverCell.
						case 88:
							// "Copy To Message Box" and send over cell
							try {
								ContentValues cv = (ContentValues) listView
										.getAdapter().getItem(index);

								String newText = cv.getAsString("msg");
								EditText messageEdit = findViewById(R.id.editTextMessage);
								messageEdit.setText(newText);

								try {
									attachmentType = Integer.parseInt(cv
											.getAsString("attachment_type"));
								} catch (Exception ex) {

								}
								attachmentPath = cv.getAsString("attachment_path");
								updateAttachmentPreview();
								sendOverCell();
							} catch (Exception ex) {

							}
							break;

						// attachTypeValue is still 0 here, so the mode flips: false becomes true,
						// and true becomes false. The long-pressed row is added either way, and
						// updateHeaderLayout empties the selection again if the mode just ended.
						case 99: {
							selectionMode = (!selectionMode)
									? true : attachTypeValue != 0;

							ContentValues cvar = (ContentValues) messageStore.adapter
									.getItem(index);

							selectedRowIds.add(cvar.getAsLong("rowid"));

							messageStore.adapter.notifyDataSetChanged();
							updateHeaderLayout();
							break;
						}

						default:
							break;
					}
					break;
				}
			}

		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
		return true;
	}

	/**
	 * Shortcut that refreshes without keeping the position and without a resync.
	 */
	public final void refreshMessages() {
		refreshMessages(false, false);
	}

	/**
	 * Posts the refresh to the UI thread, so sender threads and timers may call it.
	 */
	public final void refreshMessages(boolean retainPositionIfResync,
			boolean resyncFlag) {
		runOnUiThread(new RecipientRefreshRunnable(this, this,
				retainPositionIfResync, resyncFlag));
	}

	public final void refreshMessagesAtEnd() {
		runOnUiThread(new RecipientRefreshAtEndRunnable(this, this));
	}

	/**
	 * Creates the auto-play player lazily when the preference is on, or resumes the existing one.
	 */
	@Override
	protected void onStart() {
		if (audioPlayer == null) {
			if (prefs.getBoolean("autoplaynotes", false)) {
				audioPlayer = new AudioQueuePlayer(this);
				new Thread(audioPlayer).start();
			}
		} else {
			audioPlayer.resume();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
		super.onStop();
	}

	/**
	 * Stores the unsent text under the recipient number for onCreate to restore; an empty box
	 * removes any stored draft. The typing poll is stopped and nulled so that
	 * updateTypingIndicator in onResume starts a fresh one.
	 */
	@Override
	protected void onPause() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}

		AppUtils.stopAudio();
		isForeground = false;

		if (recipientNumber != null) {
			EditText text = findViewById(R.id.editTextMessage);
			String textMsg = text.getText().toString();
			if (textMsg != null) {
				if (textMsg.length() > 0) {
					NativeService.pendingRequests.put(recipientNumber,
							textMsg);
				} else if (NativeService.pendingRequests
						.containsKey(recipientNumber)) {
					NativeService.pendingRequests
							.remove(recipientNumber);
				}
			} else if (NativeService.pendingRequests
					.containsKey(recipientNumber)) {
				NativeService.pendingRequests.remove(recipientNumber);
			}
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				sipStatusReceiver);

		if (typingTimer != null) {
			typingTimer.cancel();
			typingTimer.purge();
			typingTimer = null;
		}
		super.onPause();
		System.gc();
	}

	/**
	 * Items are removed by state: smileys when sendMethod is 0 or the service is enabled, call,
	 * cell and many-recipient items for groups, group info for one-to-one chats, and the log
	 * unless "uselog" is on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);

		if ((NativeService.sendMethod == 0) || (NativeService.serviceEnabled)) {
			menu.removeItem(R.id.itemSmileys);
		}

		if (isGroup) {
			menu.removeItem(R.id.itemMakeCall);
			menu.removeItem(R.id.itemSendOverCell);
			menu.removeItem(R.id.itemSendManyRecipient);
		} else {
			menu.removeItem(R.id.itemGroupInfo);
		}

		if (!PreferenceManager.getDefaultSharedPreferences(
				NativeService.context).getBoolean("uselog", false)) {
			menu.removeItem(R.id.itemLog);
		}

		return true;
	}

	/**
	 * Each item is checked in its own if, and the method returns true whichever item was chosen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.itemCompose) {
			startCompose();
			pickContact();
		}

		if (item.getItemId() == R.id.itemSearch) {

			final EditText input = new EditText(getApplicationContext());

			new AlertDialog.Builder(HoudiniMmsActivity.instance)
					.setTitle(
							HoudiniMmsActivity.instance.getResources().getString(R.string.search))
					.setView(input)
					.setPositiveButton(
							"Search",
							new KeepMessageDialogListener(
									this))
					.setNegativeButton(
							HoudiniMmsActivity.instance.getResources().getString(R.string.ignore),
							new CloseDialogListener(
									this)).show();
		}

		if (item.getItemId() == R.id.itemNewContact) {

			// A contact created here comes back as result 7 and is taken as the recipient.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", false);
			intent.putExtra("com.android.contacts.action.FORCE_CREATE", false);
			startActivityForResult(intent, 7);
		}

		if (item.getItemId() == R.id.itemMarkAllRead) {
			new AlertDialog.Builder(this)
					.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.are_you_sure))
					.setMessage(
							HoudiniMmsActivity.instance.getResources().getString(R.string.mark_all_messages_read))
					.setPositiveButton(
							HoudiniMmsActivity.instance.getResources().getString(R.string.yes),
							new DeleteDraftListener(
									this))
					.setNegativeButton(
							HoudiniMmsActivity.instance.getResources().getString(R.string.no),
							new NoActionDialogListener(
									this)).show();
		}

		if (item.getItemId() == R.id.itemMakeCall) {
			makeCall();
		}

		if (item.getItemId() == R.id.itemMakeSipCall) {
			AppUtils.placeCall(this, recipientNumber);
		}

		if (item.getItemId() == R.id.itemSendOverCell) {
			sendOverCell();
		}

		// The preview screen opens only when the thread has attachments; its result 0 can start
		// another picker.
		if (item.getItemId() == R.id.itemDisplayImages) {

			new MessageStore(this);

			if (MessageStore.hasAttachments(recipientNumber, Boolean.valueOf(true))) {
				Intent intentpreview = new Intent(this, PreviewActivity.class);

				intentpreview.putExtra("attachment_path",
						"ComingFromOut");
				intentpreview.putExtra("threadName", recipientName);
				intentpreview.putExtra("threadID", recipientNumber);
				intentpreview.putExtra("datetime", "");
				intentpreview.putExtra("attachment", "");

				startActivityForResult(intentpreview, 0);
			} else {
				Toast.makeText(this,
						R.string.chat_no_images, Toast.LENGTH_LONG)
						.show();
			}
		}

		// Result 5 reloads the message limit and rebuilds the views.
		if (item.getItemId() == R.id.itemPreferences) {

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Intent i = new Intent(this, Preferences.class);
			i.putExtra("Value1", "Jordan wuz here");
			i.putExtra("Value2", "He's gone, now");
			prefs.edit().commit();
			startActivityForResult(i, 5);
		}

		if (item.getItemId() == R.id.itemSelectMessages) {
			selectionMode = !selectionMode;
			messageStore.adapter.notifyDataSetChanged();
			updateHeaderLayout();
		}

		if (item.getItemId() == R.id.itemLog) {
			AppUtils.showTrafficLog(this);
		}

		if (item.getItemId() == R.id.itemDeleteAll) {
			confirmDeleteMessages();
		}

		if (item.getItemId() == R.id.itemEmailAll) {
			try {
				new AlertDialog.Builder(this)
						.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.email_with_attachments))
						.setMessage(
								HoudiniMmsActivity.instance.getResources().getString(R.string.how_to_proceed))
						.setPositiveButton(
								HoudiniMmsActivity.instance.getResources().getString(R.string.include_attachments),
								new ConfirmTrueListener(this))
						.setNeutralButton(
								HoudiniMmsActivity.instance.getResources()
										.getString(R.string.without_attachments),
								new ConfirmFalseListener(this))
						.setNegativeButton(
								HoudiniMmsActivity.instance.getResources().getString(R.string.cancel),
								new DismissDialogListener(this)).show();
			} catch (Exception ex) {

			}
		}

		if (item.getItemId() == R.id.itemInbox) {
			super.finish();
		}

		if (item.getItemId() == R.id.itemCallSip) {
			AppUtils.placeCall(this, recipientNumber);
		}

		// Missing network and lost group membership only raise toasts; the group screen opens
		// anyway with request 16.
		if (item.getItemId() == R.id.itemGroupInfo) {

			PreferenceManager
					.getDefaultSharedPreferences(HoudiniMmsActivity.instance);

			if (!AppUtils.isNetworkConnected(this)) {
				Toast.makeText(this,
						R.string.no_internet_connection_available,
						Toast.LENGTH_LONG).show();
			}

			findViewById(R.id.listView);

			try {
				if (!ContactResolver.isGroupMember(recipientNumber,
						NativeService.realmDn)) {
					Toast.makeText(this,
							R.string.you_are_no_longer_member_of_this_group,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(this,
						R.string.failed_to_get_group_info, Toast.LENGTH_LONG)
						.show();
			}

			Intent intent = new Intent(getBaseContext(), CreateGroupActivity.class);
			intent.putExtra("recipient", recipientNumber);
			intent.putExtra("groupname", recipientName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(intent, 16);
		}

		// The number must contain at least one digit. An empty message with no attachment is
		// passed on as empty text and path, and the attachment list is added only when it holds
		// more than one entry.
		if (item.getItemId() == R.id.itemSendManyRecipient) {
			if (recipientNumber != null
					&& recipientNumber.replaceAll("[^0-9]", "").trim().length() != 0) {

				EditText editText = findViewById(R.id.editTextMessage);

				AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
				TextView recipientView = findViewById(R.id.textViewRecipient);

				String message = editText.getText().toString();
				NativeService.loadRealmDn(this);

				String curPhone = recipientNumber;

				if (editText.isEnabled()) {
					if (recipientName == null
							|| recipientName.trim().length() == 0) {
						recipientName = recipientView.getText().toString();
						recipientNumber = recipient.getText().toString();
						if (recipientNumber.length() == 0) {
							return true;
						}
					}

					if ((message == null || message.length() == 0)
							&& attachmentPath == null) {
						message = "";
						attachmentPath = "";
					}

					if (recipientName == null) {
						Toast.makeText(
								this,
								R.string.Recipient_missing_Select_or_create_one,
								Toast.LENGTH_SHORT).show();
					} else if (recipientNumber == null) {
						Toast.makeText(
								this,
								R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number,
								Toast.LENGTH_SHORT).show();
					} else {

						Intent intent = new Intent(
								HoudiniMmsActivity.instance,
								HoudiniMmsManyActivity.class);
						intent.putExtra("recipient", recipientNumber);
						intent.putExtra("isgroup", 0);
						intent.putExtra("msg", message);
						if (attachments.size() > 1) {
							intent.putExtra("attachments", attachments);
						}
						intent.putExtra("attach_path", attachmentPath);
						intent.putExtra("attach_type", attachmentType);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 24);
					}
				}
			} else {
				Toast.makeText(
						this,
						R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number,
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * Without a number, it warns and moves focus to the recipient field instead of dialling.
	 */
	final void makeCall() {
		if (recipientNumber == null
				|| (recipientNumber != null && recipientNumber.length() == 0)) {
			Toast.makeText(this, R.string.no_phone_number_specified,
					Toast.LENGTH_LONG).show();

			AutoCompleteTextView auto = findViewById(R.id.autoCompleteTextViewRecipient);
			auto.requestFocus();
			return;
		}

		AppUtils.callNumber(this, recipientNumber);
	}

	/**
	 * When recipientNumber is empty, it is read back from the views and stripped, and -5 is
	 * returned if it is still empty. Otherwise the result is whatever ContactResolver.sendMessage
	 * returns for this recipient and own number.
	 */
	static int lookupContactNumberFor(HoudiniMmsActivity context,
			String name, String curPhone, int sendMethod, long migratedMid,
			String t) {
		AutoCompleteTextView recipient = context.findViewById(R.id.autoCompleteTextViewRecipient);
		TextView recipientView = context.findViewById(R.id.textViewRecipient);
		if (context.recipientNumber.length() == 0) {
			context.recipientName = recipientView.getText().toString();
			context.recipientNumber = recipient.getText().toString();
			context.recipientNumber = AppUtils.stripPhoneFormatting(context.recipientNumber);
			if (context.recipientNumber.length() == 0) {
				return -5;
			}
		}
		String usePhone = NativeService.loadRealmDn(context);
		String otherKey = context.recipientNumber;
		return new ContactResolver(context, context, uiHandler, usePhone, otherKey, "", name,
				curPhone, sendMethod, context.recipientNumber, migratedMid, t).sendMessage();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.backImageView:
				super.onBackPressed();
				break;

			case R.id.contactImageView:
				pickContact();
				break;

			case R.id.imageView:
				openAttachment(attachmentPath, attachmentType, -1L);
				break;

			case R.id.btnClear:
				resetMessageView();
				attachments.clear();
				break;

			// The keyboard is shown only while the emoji panel is collapsed (height 0); otherwise
			// the tap leaves the panel in place.
			case R.id.textViewMessageInfo:
				if (findViewById(R.id.emojilayout).getHeight() == 0) {
					EditText messageEdit3 = findViewById(R.id.editTextMessage);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(messageEdit3, 0);
					messageEdit3.requestFocus();
				}
				break;

			case R.id.editTextMessage:
				if (findViewById(R.id.emojilayout).getHeight() == 0) {
					EditText messageEdit3 = findViewById(R.id.editTextMessage);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(messageEdit3, 0);
					messageEdit3.requestFocus();
				}
				break;

			case R.id.btnAttach:
				openContextMenu(v);
				break;

			case R.id.btnRecipient:
				pickContact();
				break;

			// Decision order for the call button: refuse while a voice note plays, invite numbers
			// of 8 to 10 characters, use the cell network when SIP is off, and rejoin an active
			// call. With a registered stack and a network, sendMethod 2 places the in-app call
			// directly, reachable statuses open CustomMenuActivity, and other statuses dial over
			// the cell network. For example, a 10-character number opens the invite screen
			// (request 17).
			case R.id.callImageView: {
				int length;
				if (recipientNumber != null) {
					length = recipientNumber.length();
				} else {
					length = 0;
				}
				if (mediaPlayer.isPlaying()) {
					Toast.makeText(context, R.string.stop_media_voicenote_calling, Toast.LENGTH_LONG).show();
					break;
				}
				if ((length >= 8) && (length < 11)) {
					// invite the number....
					Intent pagerview = new Intent(getApplicationContext(), PhoneNumberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("m11dRecipientPhone", recipientNumber);
					bundle.putString("m11dRecipientName", recipientName);
					pagerview.putExtras(bundle);
					try {
						startActivityForResult(pagerview, 17);
					} catch (Exception ex) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					break;
				}
				if (!NativeService.sipEnabled) {
					// just call via cell
					makeCall();
					break;
				}

				TextView textViewTyping = findViewById(R.id.textViewTyping);

				if (NativeService.callActive) {
					AppUtils.placeCall(HoudiniMmsActivity.instance, recipientNumber);
					break;
				}

				if (NativeService.sendMethod != 0
						&& regStatus.equalsIgnoreCase("Registered")
						&& !textViewTyping.getText().toString()
								.contentEquals(getString(R.string.no_internet_connection_available))) {
					if (NativeService.sendMethod == 2) {
						AppUtils.placeCall(HoudiniMmsActivity.instance, recipientNumber);
						break;
					}
					if (NativeService.mediaReady
							&& !userSipStatus.contentEquals("0")
							&& !userSipStatus.contentEquals("1")) {
						makeCall();
						break;
					}
					Intent intent = new Intent(
							HoudiniMmsActivity.instance,
							CustomMenuActivity.class);
					intent.putExtra("recipient", recipientNumber);
					intent.putExtra("userSipStatus", userSipStatus);
					intent.putExtra("recipientNameNumber", recipientName);
					startActivity(intent);
					break;
				}
				makeCall();
				break;
			}

			// Clears the recipient, reloads the now empty thread, and opens the keyboard on the
			// recipient field.
			case R.id.buttonNoSearch: {
				clearRecipient();
				refreshMessages(false, false);

				AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
				recipient.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(recipient, 0);
				break;
			}

			// With "sendbytouch" on, this click does nothing here and the touch listener alone
			// drives the button.
			case R.id.btnSwitchP2tKeypad:
				if (!prefs.getBoolean("sendbytouch", false)) {
					ImageButton toggleButton = findViewById(R.id.btnSwitchP2tKeypad);
					ImageView toggleAttachment = findViewById(R.id.btnAttach);
					ImageView toggleEmoji = findViewById(R.id.btnSmiley);
					Button toggleP2T = findViewById(R.id.btnP2T);
					EditText editText = findViewById(R.id.editTextMessage);

					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					if (keypadMode == 0) {
						// switch to push-to-talk
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						toggleButton.setBackgroundResource(R.drawable.icon_key);
						toggleP2T.setVisibility(View.VISIBLE);
						toggleAttachment.setVisibility(View.GONE);
						editText.setVisibility(View.INVISIBLE);
						toggleEmoji.setVisibility(View.INVISIBLE);

						keypadMode = 1;
						break;
					}

					// switch back to the keyboard
					editText.setVisibility(View.VISIBLE);
					inputManager.showSoftInput(editText, 0);
					editText.requestFocus();

					toggleButton.setBackgroundResource(R.drawable.mic_small);
					toggleP2T.setVisibility(View.GONE);
					toggleAttachment.setVisibility(View.VISIBLE);
					toggleEmoji.setVisibility(View.VISIBLE);

					keypadMode = 0;
				}
				break;

			case R.id.btnSend:
				findViewById(R.id.btnSend);
				sendMessage();
				break;

			// When the panel is open, the keyboard is brought back 100 ms later, after toggleEmoji
			// has collapsed the panel.
			case R.id.btnSmiley:
				if (isEmojiShown()) {
					Log.i("emoji", "switchEmojiToSoftKeyboard");
					EditText v3 = messageInput;
					new Handler().postDelayed(new KeyboardShowTask(this, v3), 100L);
				}
				toggleEmoji();
				break;

			case R.id.backCheckBoxImageView:
				selectionMode = false;
				messageStore.adapter.notifyDataSetChanged();
				updateHeaderLayout();
				break;

			case R.id.selectAllCheckBox:
				selectAll(true);
				break;

			case R.id.unselectAllCheckBox:
				selectAll(false);
				break;

			case R.id.deleteSelected:
				confirmDeleteMessages();
				break;

			default:
				break;
		}
	}

	static void openAttachmentFor(HoudiniMmsActivity ctx, String filePath, int attachmentType, long rowId) {
		ctx.openAttachment(filePath, attachmentType, rowId);
	}

	/**
	 * With several attachments, it opens the list screen, whose result 24 returns the edited list.
	 * For a single file, it finds the extension from the file URI, falling back to the text after
	 * the last dot, then picks a viewer. Location files are opened as their stored link, while
	 * audio types 2 and 6 are not opened here.
	 */
	private void openAttachment(String filePath, int attachmentType, long rowId) {

		if (attachments.size() > 1) {

			Intent intent = new Intent(HoudiniMmsActivity.instance, AttachmentListActivity.class);
			intent.putExtra("attachments", attachments);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 24);
		} else {

			new Intent(Intent.ACTION_VIEW);

			if (filePath != null) {

				getPathFromUri(Uri.parse(filePath));

				try {
					Intent intentopen = new Intent(Intent.ACTION_VIEW);
					File file = new File(filePath);
					String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
					if ((extension == null) || (extension.length() == 0)) {
						String n = Uri.fromFile(file).toString();
						int i = n.lastIndexOf(".");
						// A trailing dot yields no extension; for example "/a/b.vlo" gives "vlo".
						if (i >= 0 && i < n.length() - 1) {
							extension = n.substring(i + 1).trim();
						}
					}

					// Location files hold the link as plain text; each byte is widened to a char
					// and the result is parsed as the URI to view.
					if (extension.equals("vlo")) {
						// location files hold the map link as plain text
						StringBuffer sb = new StringBuffer("");
						FileInputStream fl = new FileInputStream(file);
						for (int ch; (ch = fl.read()) != -1; sb.append((char) ch));
						fl.close();
						intentopen.setData(Uri.parse(sb.toString()));

					} else {

						// don't open media while a cell call is going on
						NativeService.getCurrentSipState();
						String cellNo = NativeService.getCurrentNumber();
						if (cellNo != null && cellNo.length() > 0) {
							Toast.makeText(context,
									R.string.sip_call_unavailable_while_in_phone_call,
									Toast.LENGTH_LONG).show();
							return;
						}

						// Types 6 and 2 return here, so no viewer is started for audio.
						if (attachmentType == 6 || attachmentType == 2) {
							return;
						}

						String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						intentopen.setDataAndType(Uri.fromFile(file), mimeType);
					}

					startActivity(intentopen);

					// Only opens coming from a stored row (rowId of 0 or more) mark that row read
					// and refresh the chat state.
					if (rowId > -1L) {
						new MessageStore(instance).markRead(rowId);
						AppUtils.refreshChatState(true);
					}

				} catch (Exception ex) {
					Toast.makeText(this, R.string.system_unable_to_view_attachment, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows a toast when the file is gone. Otherwise PreviewActivity opens with request 0, and its
	 * returnKey1 answer is handled in onActivityResult.
	 */
	static void showPreviewFor(HoudiniMmsActivity context, String filePath,
			String fromNumber, String channelID, String lFullDateTimeStr,
			byte[] attachmentContent) {
		File file = new File(filePath);

		if (!file.exists()) {
			Toast.makeText(context, R.string.file_Deleted_SDCard, Toast.LENGTH_LONG).show();
		} else {
			Intent intentpreview = new Intent(context, PreviewActivity.class);

			intentpreview.putExtra("attachment_path", filePath);
			intentpreview.putExtra("threadName", fromNumber);
			intentpreview.putExtra("threadID", channelID);
			intentpreview.putExtra("datetime", lFullDateTimeStr);
			intentpreview.putExtra("attachment", attachmentContent);

			context.startActivityForResult(intentpreview, 0);
		}
	}

	/**
	 * Posted through instance, so it is safe to call from worker threads.
	 */
	public final void resetMessageView() {
		HoudiniMmsActivity.instance.runOnUiThread(new ResetMessageViewRunnable(
				this));
	}

	public final void enableCompose() {
		HoudiniMmsActivity.instance.runOnUiThread(new EnableComposeRunnable(this));
	}

	/**
	 * Order matters: the view and compose area are cleared before the recipient, and the refresh
	 * then loads an empty thread.
	 */
	private void startCompose() {
		resetMessageView();
		clearCompose();
		clearRecipient();
		refreshMessages(false, false);
	}

	/**
	 * Nulls both recipient fields and puts the search icon back as the contact picture.
	 */
	private void clearRecipient() {
		recipientName = null;
		recipientNumber = null;
		((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient))
				.setText("");
		((TextView) findViewById(R.id.textViewRecipient)).setText("");
		((ImageView) findViewById(R.id.contactImageView))
				.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_action_search));
	}

	public final void clearCompose() {
		HoudiniMmsActivity.instance.runOnUiThread(new ClearComposeRunnable(this));
	}

	/**
	 * Asking for the phone content type makes the picked row carry the NUMBER column that
	 * onContactPicked reads. The method returns false in every case.
	 */
	private boolean pickContact() {
		try {
			pickerCancelled = false;
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1);

		} catch (Exception ex) {
			Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Code 5 is handled whatever the result code and code 6 is ignored; every other code needs
	 * RESULT_OK (-1), and otherwise only pickerCancelled is set. Exceptions inside the
	 * request-code switch end in a generic error toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean defaultValidate = false;

		super.onActivityResult(requestCode, resultCode, data);

		// Code 333 closes the screen unless the returned "result" is "ok".
		if (requestCode == 333 && !data.getStringExtra("result").equalsIgnoreCase("ok")) {
			finish();
		} else if (requestCode == 5) {
			// back from preferences
			PreferenceManager.getDefaultSharedPreferences(this);

			EditText text = findViewById(R.id.editTextMessage);

			// A blank preference becomes "20" before parsing.
			String maxMessagesTemp = prefs.getString("max_messages", "20");
			maxMessages = Long.parseLong(maxMessagesTemp != null && maxMessagesTemp.trim().length() == 0
					? "20" : maxMessagesTemp);

			// The draft is read before setupViews because rebuilding the layout creates a new,
			// empty message box; it is written back in the non-group branch below.
			String tempBody = text.getText().toString();

			setupViews();

			text = (EditText) findViewById(R.id.editTextMessage);

			updateAttachmentPreview();

			if (!prefs.getBoolean("autoplaynotes", false) && audioPlayer != null) {
				audioPlayer.stop();
				audioPlayer = null;
			}

			updateRecipientView();

			if (isGroup) {
				refreshMessages(false, false);
			} else {

				AutoCompleteTextView recipientText = findViewById(R.id.autoCompleteTextViewRecipient);

				recipientText.setText(recipientNumber);

				if (tempBody != null) {
					text.setText(tempBody);
				}

				if (recipientNumber != null && recipientNumber.length() != 0) {
					text.requestFocus();
				} else {
					recipientText.requestFocus();
				}
			}

			// Clearing the adapter makes the next refresh reload rows with the new settings.
			messageStore.clearAdapter();

			// A "validate" extra shows a wait toast and runs UiThreadPostRunnable after 200 ms.
			if (data != null ? data.getBooleanExtra("validate", false) : defaultValidate) {
				Handler handler = new Handler();

				Toast.makeText(HoudiniMmsActivity.instance, R.string.Validating_please_wait,
						Toast.LENGTH_LONG).show();

				handler.postDelayed(new UiThreadPostRunnable(this), 200L);
			}
		} else if (requestCode != 6) {
			if (resultCode != -1) {
				// selection canceled
				pickerCancelled = true;
				return;
			}
			try {
				switch (requestCode) {
					// returnKey1 from the preview screen is a numeric action code: -1 resets the
					// compose area, 0 to 4 start the camera, gallery, video, audio and contact
					// pickers, and 5 attaches the returned location link.
					case 0:
						// back from the preview screen
						if (data.hasExtra("returnKey1")) {
							String returnKey = data.getExtras().getString("returnKey1");
							if (returnKey.trim().length() != 0) {
								switch (Integer.parseInt(returnKey)) {
									case -1:
										resetMessageView();
										return;
									case 0:
										openCamera();
										return;
									case 1:
										openGallery();
										return;
									case 2:
										pickVideo();
										return;
									case 3:
										pickAudio();
										return;
									case 4:
										pickContactForShare();
										return;
									case 5:
										if (data.hasExtra("strLocationGoogleMaps")) {
											shareLocation(data.getExtras().getString("strLocationGoogleMaps"));
										}
										return;
									default:
										return;
								}
							}
						}
						return;

					case 1: {
						onContactPicked(data.getData());

						EditText text = findViewById(R.id.editTextMessage);
						text.requestFocus();
						return;
					}

					// Every selected gallery path is added as an image until the five-attachment
					// limit stops the loop.
					case 2: {
						String[] all_path = data.getStringArrayExtra("all_path");

						new ArrayList();

						for (String string : all_path) {
							attachmentPath = string;
							attachmentType = 0;
							if (!addAttachmentToList()) {
								break;
							}
						}
						updateAttachmentPreview();
						return;
					}

					// The camera wrote to cameraPath. The file is registered with the media store
					// under its own name, for example "20240101_120000_inchatcamera.jpg", and then
					// added as an image.
					case 3: {
						attachmentPath = cameraPath;
						attachmentType = 0;

						String displayName = attachmentPath.substring(attachmentPath.lastIndexOf("/") + 1);

						Context serviceContext = NativeService.context;
						String capturedPath = attachmentPath;
						new Location("");

						AppUtils.insertMediaRecord(capturedPath, displayName, displayName, false, "image/jpeg");
						addAttachmentToList();
						updateAttachmentPreview();
						return;
					}

					// The picked video must exist on disk; its kind then comes from the MIME type
					// of its extension, so the result may be classed as something other than
					// video.
					case 4: {
						attachmentPath = getPathFromUri(data.getData());

						if (attachmentPath != null && attachmentPath.length() > 0) {

							try {
								if (!new File(attachmentPath).exists()) {
									attachmentType = -1;
									attachmentPath = null;
									Toast.makeText(this,
											R.string.unsupported_type_of_attachment,
											Toast.LENGTH_LONG).show();
									return;
								}
							} catch (Exception ex) {

							}

							String extension = MimeTypeMap
									.getFileExtensionFromUrl(attachmentPath);
							String mime = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(extension);
							setAttachmentTypeFromMime(mime);
						} else {
							attachmentType = -1;
							attachmentPath = null;
							Toast.makeText(this,
									R.string.unsupported_type_of_attachment,
									Toast.LENGTH_LONG).show();
						}
						return;
					}

					case 7:
						onContactPicked(data.getData());
						return;

					// An empty "recipient" reopens the contact picker. Otherwise the stripped
					// number becomes the thread, the name falls back to "" rather than to the
					// number, and false keeps the field text that was just set.
					case 8: {
						String recipientExtra = data.getStringExtra("recipient");
						if (recipientExtra.equalsIgnoreCase("")) {
							pickContact();
							return;
						}
						((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient))
								.setText(recipientExtra);
						recipientNumber = recipientExtra;
						recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
						lastNumber = recipientNumber;
						recipientName = lookupContactName(this, recipientNumber);
						if (recipientName == null) {
							recipientName = "";
						}
						updateRecipientView(Boolean.valueOf(false));
						refreshMessages(false, false);
						return;
					}

					case 9: {
						attachmentPath = getPathFromUri(data.getData());

						if (attachmentPath != null && attachmentPath.length() > 0) {
							String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
							String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

							try {
								if (!new File(attachmentPath).exists()) {
									attachmentType = -1;
									attachmentPath = null;

									Toast.makeText(this,
											R.string.unsupported_type_of_attachment,
											Toast.LENGTH_LONG).show();
									return;
								}
							} catch (Exception ex) {

							}

							setAttachmentTypeFromMime(mime);
						} else {
							attachmentType = -1;
							attachmentPath = null;
							Toast.makeText(this,
									R.string.unsupported_type_of_attachment,
									Toast.LENGTH_LONG).show();
						}
						return;
					}

					// Copies the attachment to the chosen path in 1 KB chunks. The finally block
					// closes both streams again through closeQuietly, which tolerates nulls and
					// repeated closes.
					case 11: {
						// save attachment to the chosen location
						String outputPath = data.getStringExtra("RESULT_PATH");
						String inPath = data.getStringExtra("FILE_PATH");
						FileInputStream in = null;
						FileOutputStream out = null;
						try {
							in = new FileInputStream(inPath);
							out = new FileOutputStream(outputPath);

							byte[] buf = new byte[1024];
							int len;

							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();
						} catch (IOException e) {
							Toast.makeText(this, R.string.failed_to_save_the_attachment,
									Toast.LENGTH_LONG).show();
							return;
						} finally {
							closeQuietly(in);
							closeQuietly(out);
						}
						Toast.makeText(this, R.string.attachment_saved_to, Toast.LENGTH_LONG).show();
						return;
					}

					// Example: with text "hithere", cursorPosition 2 and a code point that needs
					// two chars, there is no extra space after the smiley, and a space is added
					// after "hi" because it ends in a letter. The text becomes "hi " + smiley + "
					// " + "there", and cursorPosition moves to 2 + 2 + 1 + 1 = 6, just after the
					// smiley and its space.
					case 13: {
						// insert the picked smiley at the remembered cursor position
						if (data.hasExtra("key")) {
							int codePoint = data.getExtras().getInt("key");
							EditText text = findViewById(R.id.editTextMessage);
							String current = text.getText().toString();
							char[] chars = Character.toChars(codePoint);
							String smiley = new String(chars);
							if (chars.length == 1) {
								smiley = smiley + ' ';
							}
							String before = current.substring(0, cursorPosition);
							String after = current.substring(cursorPosition);
							if (before.length() > 0) {
								String lastChar = before.substring(before.length() - 1, before.length());
								if (!lastChar.equals("\n") && !lastChar.equals(" ")) {
									before = before + " ";
									cursorPosition += smiley.length() + 1 + 1;
								} else {
									cursorPosition += smiley.length() + 1;
								}
							} else {
								cursorPosition += smiley.length() + 1;
							}
							text.setText(AppUtils.applyEmoji(this, before + smiley + " " + after));
							new Handler().postDelayed(new CursorRestoreRunnable(this), 100L);
						}
						return;
					}

					// Forward to a picked contact: the number keeps only digits, and the saved
					// forward fields are resent to it.
					case 15: {
						// forward to a picked contact
						Uri contactData = data.getData();
						pickerCancelled = true;
						Cursor cursor = managedQuery(contactData, null, null, null, null);
						if (cursor.moveToFirst()) {
							cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
							String phone = cursor.getString(cursor.getColumnIndex("data1")).replaceAll("[^0-9]", "");
							recipientNumber = phone;
							recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
							lastNumber = phone;
							if (phone == null) {
								Toast.makeText(this,
										R.string.selected_contact_has_no_mobile_phone, Toast.LENGTH_LONG).show();
							}
						}
						NativeService.loadRealmDn(this);
						((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient))
								.setText(recipientNumber);
						resendMessage(forwardText, forwardAttachmentPath, forwardAttachmentType);
						Toast.makeText(this, R.string.message_being_forwarded, Toast.LENGTH_LONG).show();
						return;
					}

					// The invite screen returns a replacement number. The stored thread is renamed
					// from the old number to it before the pending message is sent again.
					case 17: {
						String phoneNumber = data.getStringExtra("returnKey1");

						if (!phoneNumber.equals("")) {
							String oldPhone = recipientNumber;
							new MessageStore(HoudiniMmsActivity.instance);
							MessageStore.renameThread(oldPhone, phoneNumber);

							AutoCompleteTextView recipientText = findViewById(R.id.autoCompleteTextViewRecipient);
							recipientText.setText(phoneNumber);
							recipientNumber = phoneNumber;

							sendMessage();
						}
						return;
					}

					// Contact cards are saved to a .vcf file first; a failed save attaches
					// nothing.
					case 18: {
						String vcardPath = saveContactVcard(data.getData());
						if (vcardPath != null) {
							attachmentPath = vcardPath;
							attachmentType = 4;
							addAttachmentToList();
							updateAttachmentPreview();
						}
						return;
					}

					// The edited list replaces the current one, and its last entry becomes the
					// current attachment; an empty list means no attachment.
					case 24: {
						// back from the attachment list
						attachments = data.getParcelableArrayListExtra("attachments");
						if (attachments.size() > 0) {
							ContentValues last = (ContentValues) attachments.get(attachments.size() - 1);
							attachmentPath = last.getAsString("attachpath");
							attachmentType = last.getAsInteger("attachtype");
						} else {
							attachmentPath = null;
							attachmentType = -1;
						}
						updateAttachmentPreview();
						return;
					}

					default:
						return;
				}
			} catch (Exception ex) {
				Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
			}
		}
	}

	// maps a picked file's mime type to an attachment type and adds it
	private void setAttachmentTypeFromMime(String mime) {
		// Matched by substring in this order: "audio/mpeg" gives 2, "video/mp4" gives 1,
		// "image/png" gives 0 and "text/x-vcard" gives 4, each added to the list. Anything else,
		// or a null type, clears the attachment with a toast.
		if (mime != null && mime.length() > 0) {
			if (mime.indexOf("audio") != -1) {
				attachmentType = 2;
				addAttachmentToList();
				updateAttachmentPreview();
			} else if (mime.indexOf("video") != -1) {
				attachmentType = 1;
				addAttachmentToList();
				updateAttachmentPreview();
			} else if (mime.indexOf("image") != -1) {
				attachmentType = 0;
				addAttachmentToList();
				updateAttachmentPreview();
			} else if (mime.indexOf("vcard") != -1) {
				attachmentType = 4;
				addAttachmentToList();
				updateAttachmentPreview();
			} else {
				// not a valid attachment type...
				attachmentType = -1;
				attachmentPath = null;
				Toast.makeText(this,
						R.string.unsupported_type_of_attachment,
						Toast.LENGTH_LONG).show();
			}
		} else {
			attachmentType = -1;
			attachmentPath = null;
			Toast.makeText(this,
					R.string.unsupported_type_of_attachment,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the current attachmentPath and attachmentType pair into the list, so callers must set
	 * those first. At five entries it refuses with a toast and returns false, which ends the
	 * callers' loops.
	 */
	private boolean addAttachmentToList() {
		boolean added = true;
		if (attachments.size() == 5) {
			try {
				Toast.makeText(getApplicationContext(), R.string.too_many_attachments, Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
			}
			added = false;
		} else {
			ContentValues values = new ContentValues();
			values.put("attachtype", Integer.valueOf(attachmentType));
			values.put("attachpath", attachmentPath);
			attachments.add(values);
		}

		return added;
	}

	/**
	 * Ignores null and any IOException from close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	static void clearAttachmentsOf(HoudiniMmsActivity ctx) {
		if (ctx.attachments != null) {
			ctx.attachments.clear();
		}
	}

	/**
	 * Copies the contact's vCard, read through its lookup key, into the sent-other directory under
	 * the display name with every character other than a letter or digit replaced by "_"; "Ann
	 * Lee" becomes "Ann_Lee.vcf". An existing file is overwritten. The method returns null when
	 * there is no row or lookup key, or when any step fails.
	 */
	private String saveContactVcard(Uri contactUri) {

		String outFilePath = null;

		Cursor cursor = managedQuery(contactUri, null, null, null, null);

		if (cursor.moveToFirst()) {
			String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
			String name = cursor.getString(cursor
					.getColumnIndexOrThrow("display_name"));
			name = name.replaceAll("[^0-9a-zA-Z]", "_");

			if (lookupKey != null) {
				Uri uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

				String storagePath = AppUtils.getSentOtherDirectory()
						+ File.separator + name + ".vcf";
				FileOutputStream outVcfStream = null;
				AssetFileDescriptor afd = null;
				FileInputStream inputStream = null;
				try {
					outVcfStream = new FileOutputStream(
							storagePath, false);

					afd = HoudiniApplication.getResolver()
							.openAssetFileDescriptor(uri, "r");
					inputStream = afd.createInputStream();
					String buf = new String(AppUtils.readFully(inputStream));
					outVcfStream.write(buf.getBytes());

					outVcfStream.close();
					outFilePath = storagePath;
				} catch (FileNotFoundException e) {
					Toast.makeText(this, R.string.error_check_sdcard,
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(this, R.string.error_check_sdcard,
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, R.string.unable_to_share_contact,
							Toast.LENGTH_LONG).show();
				} finally {
					closeQuietly(inputStream);
					closeQuietly(outVcfStream);
					if (afd != null) {
						try {
							afd.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		return outFilePath;
	}

	/**
	 * Each attachment is stored and sent as its own message, with the typed text riding only on
	 * the last one. Example with [image, card, video] and "hi": the image goes with "", the card
	 * with its vCard field, and the video with "hi". Only the last call has last set, so the
	 * compose area clears once. With no list entries, the single current attachment (possibly
	 * none) goes with the text.
	 */
	public final void sendAttachmentsTo(String msg, String recipient, ArrayList attachments) {
		try {
			String sendMessage = "";
			Boolean last = false;
			if (attachments.size() > 0) {
				for (int i = 0; i < attachments.size(); i++) {
					ContentValues cvar = (ContentValues) attachments.get(i);
					int aType = cvar.getAsInteger("attachtype");
					String aPath = cvar.getAsString("attachpath");

					// the text goes with the last attachment only
					if (i == attachments.size() - 1) {
						last = true;
						sendMessage = msg;
					}
					if (aType == 4 && sendMessage.length() == 0) {
						sendMessage = AppUtils.readVcardField(aPath);
					}

					storeAndSend(sendMessage, aPath, aType, last, recipient);

					if (aType == 4) {
						sendMessage = "";
					}
				}
				return;
			}
			storeAndSend(msg, attachmentPath, attachmentType, Boolean.valueOf(true), recipient);

		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
	}

	/**
	 * Lets the helper classes put a failed message back into the compose area.
	 */
	static void sendWithRecipientFrom(HoudiniMmsActivity ctx, String msg,
			String attachmentPath, int attachmentType) {
		ctx.restoreDraft(msg, attachmentPath, attachmentType);
	}

	/**
	 * Puts the text and attachment back after a failed store, so nothing the user entered is lost,
	 * and re-enables composing.
	 */
	private void restoreDraft(String msg, String attachmentPath, int attachmentType) {
		this.attachmentPath = attachmentPath;
		this.attachmentType = attachmentType;
		pendingMessage = msg;
		forceRefresh = true;
		updateAttachmentPreview();
		restoreMessageText();
		enableCompose();
	}

	/**
	 * Stores one outgoing row, then starts SendMessageThread for it with the same random key rk.
	 * Numbers of 8 to 10 characters open the invite screen instead, and nothing is stored. If the
	 * store fails, the draft is restored and no thread starts.
	 */
	private void storeAndSend(String msg, String attach, int attachType,
							  Boolean last, String recipient) {

		String rk = UUID.randomUUID().toString();

		if (isGroup && !NativeService.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show();
			return;
		}

		long mid;
		try {
			new Time().setToNow();
			MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);

			new DateFormat();
			String formatDescription = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();

			String originalRec = recipientNumber;

			// recipientNumber is normalized here, but the row is stored under the recipient
			// argument.
			recipientNumber = ContactResolver.normalizeNumber(this, recipientNumber);

			int rLen = recipient.length();

			if ((rLen >= 8) && (rLen < 11)) {
				// invite the number....
				Intent pagerview = new Intent(getApplicationContext(), PhoneNumberActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("m11dRecipientPhone", recipientNumber);
				bundle.putString("m11dRecipientName", recipientName);
				pagerview.putExtras(bundle);
				try {
					startActivityForResult(pagerview, 17);
					return;
				} catch (Exception ex) {
					Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					return;
				}
			}

			// Only the final part of a multi-attachment send clears the compose area.
			if (last) {
				forceRefresh = true;
				resetMessageView();
				clearCompose();
			}

			mid = messageStore.insertMessageBasic(null, recipient, recipient, "", formatDescription,
					msg, attach, attachType, 6, true, rk, "", isGroup.booleanValue());
			MessageStore.normalizeThreadIds(recipient);
			AppUtils.refreshChatState(false);

			if (!originalRec.equalsIgnoreCase(HoudiniMmsActivity.lastRecipient)) {
				if (HoudiniMmsActivity.lastRecipient != null) {
					AutoCompleteTextView auto = findViewById(R.id.autoCompleteTextViewRecipient);
					auto.setText(recipient);
				} else {
					HoudiniMmsActivity.lastRecipient = recipient;
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
			restoreDraft(msg, attach, attachType);
			return;
		}

		new SendMessageThread(this, mid, msg, attach, attachType, rk).start();
	}

	/**
	 * Splits text and attachments the same way as sendAttachmentsTo, but each part goes through
	 * sendAttachment. Nothing is sent while a call is active.
	 */
	public final void sendWithAttachments(String msg, ArrayList attachments) {

		if (NativeService.callActive) {
			return;
		}

		try {
			if (attachments.size() > 0) {
				String sendMessage = "";
				for (int i = 0; i < attachments.size(); i++) {
					ContentValues cvar = (ContentValues) attachments.get(i);
					int aType = cvar.getAsInteger("attachtype");
					String aPath = cvar.getAsString("attachpath");

					if (i == attachments.size() - 1) {
						sendMessage = msg;
					}

					if ((aType == 4) && (sendMessage.length() == 0)) {
						sendMessage = AppUtils.readVcardField(aPath);
					}

					sendAttachment(sendMessage, aPath, aType);

					if (aType == 4) {
						sendMessage = "";
					}
				}
			} else {
				sendAttachment(msg, attachmentPath, attachmentType);
			}

		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
	}

	/**
	 * Stores the row, clears its flag through setSoapFlag(false), sets status and transfer to 1,
	 * and refreshes the list. SendAndRefreshRunnable then transmits it 20 ms later on the calling
	 * thread's Handler.
	 */
	private void sendAttachment(String msg, String attachPath, int attachType) {

		if (NativeService.callActive) {
			return;
		}

		if (isGroup && !NativeService.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show();
			return;
		}

		String rk = UUID.randomUUID().toString();
		long mid;

		try {
			new Time().setToNow();
			MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);

			new DateFormat();
			String formatDescription = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();

			recipientNumber = ContactResolver.normalizeNumber(this, recipientNumber);

			mid = messageStore.insertMessageBasic(null, recipientNumber, recipientNumber, "", formatDescription,
					msg, attachPath, attachType, 1, false, rk, "", false);

			refreshMessages(false, false);
		} catch (Exception ex) {
			Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
			return;
		}

		Boolean usePhoneNetwork = false;
		MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);
		MessageStore.setSoapFlag(mid, usePhoneNetwork.booleanValue());
		messageStore.setStatusAndTransfer(mid, 1);

		refreshMessages(false, false);

		new Handler().postDelayed(new SendAndRefreshRunnable(this, msg, attachPath, attachType, mid), 20L);
	}

	/**
	 * Stores a fresh copy of the message under a new random key, then posts SendRetryRunnable 20
	 * ms later with the chosen route.
	 */
	private void resendMessage(String msg, String attachPath, int attachType) {

		String strGroupListID = UUID.randomUUID().toString();

		long mid;
		try {
			new Time().setToNow();
			MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);

			new DateFormat();
			String formatDescription = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();

			recipientNumber = ContactResolver.normalizeNumber(this, recipientNumber);

			mid = messageStore.insertMessageBasic(null, recipientNumber, recipientNumber, "",
					formatDescription, msg, attachPath, attachType, 1, false,
					strGroupListID, "", isGroup.booleanValue());

			refreshMessages(false, false);
		} catch (Exception ex) {
			Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
			return;
		}

		Boolean usePhoneNetwork;

		// sendMethod 0 forces the data route and 2 forces the phone network; any other value asks
		// ContactResolver.checkRoaming for this number.
		if (NativeService.sendMethod == 0) {
			usePhoneNetwork = false;
		} else if (NativeService.sendMethod == 2) {
			usePhoneNetwork = true;
		} else {
			usePhoneNetwork = ContactResolver
					.checkRoaming(recipientNumber);
		}

		MessageStore messageStore = new MessageStore(HoudiniMmsActivity.instance);
		MessageStore.setSoapFlag(mid, usePhoneNetwork.booleanValue());
		messageStore.setStatusAndTransfer(mid, 1);

		refreshMessages(false, false);

		new Handler().postDelayed(new SendRetryRunnable(this, usePhoneNetwork, msg, attachPath, attachType, mid,
				strGroupListID), 20L);
	}

	/**
	 * The name is passed as a LIKE pattern without added wildcards. Only the first matching
	 * contact is examined, and its first mobile-type number is returned; null means no match or no
	 * mobile number.
	 */
	public static String findPhoneByName(String contactName) {
		String phoneNumber = null;

		if (contactName != null && contactName.length() != 0) {
			ContentResolver cr = HoudiniApplication.getResolver();

			Cursor contacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					"DISPLAY_NAME like ?", new String[] { contactName }, null);

			if (contacts != null && contacts.moveToFirst()) {
				String contactID = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor countCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);

				while (countCursor.moveToNext()) {
					String phone = countCursor.getString(countCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					switch (countCursor.getInt(countCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							phoneNumber = phone;
							break;
						default:
							break;
					}

					if (phoneNumber != null) {
						break;
					}
				}
				countCursor.close();
				contacts.close();
				return phoneNumber;
			}
			if (contacts != null) {
				contacts.close();
			}
		}
		return phoneNumber;
	}

	/**
	 * Returns the display name for a stripped number, or the input itself when none is found; null
	 * and empty input give "". Cache hits return the cached value, and a name found by the lookup
	 * is not added to the cache here.
	 */
	public static String lookupContactName(Context context, String stripped) {
		String tmpFrom = null;
		AppUtils.trace();
		if (stripped == null) {
			stripped = "";
		} else if (stripped.length() == 0) {
			AppUtils.trace();
			stripped = "";
		} else if (MessageStore.getNameCache().containsKey(stripped)) {
			AppUtils.trace();
			stripped = (String) MessageStore.getNameCache().get(stripped);
		} else {
			String log = "Number is: " + stripped;
			AppUtils.trace();

			Uri photoUri;
			Cursor cursor;
			try {
				AppUtils.trace();
				photoUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(stripped));
				cursor = null;
			} catch (Exception ex) {
				ex.getMessage();
				AppUtils.trace();
				return stripped;
			}

			try {
				if (context == null) {
					AppUtils.trace();
					return stripped;
				}
				AppUtils.trace();
				ContentResolver lContentResolver = HoudiniApplication.getResolver();
				AppUtils.trace();
				cursor = lContentResolver.query(photoUri, new String[] {
						ContactsContract.Data._ID,
						ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup._ID,
						ContactsContract.PhoneLookup.NUMBER }, null,
						null, null);

				String strID = "";
				// An exact stripped-number match wins at once. Because strID stays empty, every
				// other non-empty row overwrites tmpFrom, so without an exact match the last row's
				// name is used.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						String curNumber = AppUtils.stripPhoneFormatting(cursor.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.NUMBER)));

						if (curNumber != null) {
							if (curNumber.equals(stripped)) {
								tmpFrom = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
								break;
							}

							if (curNumber.length() > strID.length()) {
								// keep the latest match, but continue to search for an exact one
								tmpFrom = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
							}
						}
					} while (cursor.moveToNext());
				} else {
					tmpFrom = null;
				}
			} catch (Exception ex) {
				ex.getMessage();
				AppUtils.trace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (tmpFrom != null) {
				stripped = tmpFrom;
			}
			String log2 = "Going out with: " + stripped;
			AppUtils.trace();
		}
		return stripped;
	}

	/**
	 * Digits are kept and everything else dropped; for example "+1 (555) 010-0100" becomes
	 * "15550100100". pickerCancelled is set whether or not a row was found.
	 */
	private void onContactPicked(Uri uri) {
		Cursor cursor = managedQuery(uri, null, null, null, null);
		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			String phone = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9]", "");

			recipientName = name;
			recipientNumber = phone;
			lastNumber = recipientNumber;

			updateRecipientView();

			refreshMessages(false, false);
		}

		pickerCancelled = true;
	}

	/**
	 * Replaces the box content with pendingMessage; append leaves the caret at the end.
	 */
	private void restoreMessageText() {
		if (pendingMessage != null) {
			final EditText text = findViewById(R.id.editTextMessage);
			if (text.getText().toString().length() != 0) {
				text.setText("");
			}

			text.append(pendingMessage);
		}
	}

	private void updateRecipientView() {
		updateRecipientView(Boolean.valueOf(true));
	}

	static void updateRecipientViewFor(HoudiniMmsActivity ctx, Boolean andField) {
		ctx.updateRecipientView(andField);
	}

	/**
	 * andField decides whether the autocomplete field is overwritten with the number. Groups hide
	 * the number controls and show a centred title. One-to-one chats strip the number and choose a
	 * picture: the cached photo for a named contact, an uncached lookup otherwise, the client icon
	 * for a bare number, and the search icon with a red hint when there is no recipient.
	 */
	private void updateRecipientView(Boolean andField) {

		AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView recipientView = findViewById(R.id.textViewRecipient);
		ImageView contactImageView = findViewById(R.id.contactImageView);
		ImageButton closeImage = findViewById(R.id.buttonNoSearch);

		TextView listTitle = findViewById(R.id.textViewListTitle);
		TextView typingView = findViewById(R.id.textViewTyping);
		if (isGroup) {

			recipient.setVisibility(View.GONE);
			contactImageView.setEnabled(false);
			contactImageView.setVisibility(View.INVISIBLE);
			closeImage.setVisibility(View.INVISIBLE);
			typingView.setVisibility(View.VISIBLE);
			recipientView.setVisibility(View.INVISIBLE);

			listTitle.setVisibility(View.VISIBLE);
			listTitle.setText(HoudiniMmsActivity.instance.getResources().getString(R.string.group_chat) + recipientName);

			listTitle.setGravity(Gravity.CENTER);

		} else {

			if (recipientNumber != null) {
				recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
				lastNumber = recipientNumber;
			}

			contactImageView.setVisibility(View.VISIBLE);

			try {

				Bitmap bmImg;

				if (recipientName != null
						&& recipientName.length() != 0
						&& !recipientName.equalsIgnoreCase(recipientNumber)) {
					bmImg = MessageStore.loadContactPhoto(recipientNumber);
				} else {
					bmImg = MessageStore.loadContactPhotoUncached(recipientNumber);
				}

				if (bmImg != null) {
					contactImageView.setImageBitmap(bmImg);
				} else if (isGroup) {
					contactImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.mail3));
					contactImageView.setVisibility(View.GONE);
				} else if ((recipientName != null)
						&& (recipientNumber.length() > 0)
						&& (recipientName.equalsIgnoreCase(recipientNumber))) {
					contactImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.client_white));
				} else {
					contactImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_action_search));

					recipient.setHint(R.string.recipient_name_number);

					recipient.setHintTextColor(Color.parseColor("#ff0000"));
				}
			} catch (OutOfMemoryError ex) {
				Crittercism.logHandledException(ex);
			}

			if ((recipientName != null) && (recipientName != "")) {
				recipientView.setText(recipientName);
				if (andField) {
					if (recipientNumber != null)
						recipient.setText(recipientNumber);
					else
						recipient.setText("");
				}
			} else {
				recipientView.setText("");
				if (andField && recipient.getText().toString().length() > 0) {
					recipient.setText("");
				}
			}
		}
	}

	/**
	 * The send button shows when there is text or an attachment; otherwise the push-to-talk switch
	 * takes its place. The delayed invalidations redraw the preview once the new bitmap is set.
	 */
	final void updateSendButtons() {

		ImageView buttonAttachmentImage = findViewById(R.id.imageView);
		ImageButton btnClear = findViewById(R.id.btnClear);
		findViewById(R.id.btnAttach);
		findViewById(R.id.textViewAttachInfo);
		ImageButton textIsEnabled = findViewById(R.id.btnSwitchP2tKeypad);
		ImageButton sendButton = findViewById(R.id.btnSend);
		EditText et = findViewById(R.id.editTextMessage);

		if (et.getText().length() > 0L) {
			sendButton.setVisibility(View.VISIBLE);
			textIsEnabled.setVisibility(View.INVISIBLE);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			textIsEnabled.setVisibility(View.VISIBLE);
		}

		if ((attachmentType == -1)
				&& ((attachmentPath == null) || (attachmentPath.length() <= 0))) {
			btnClear.setVisibility(View.GONE);
			buttonAttachmentImage.setVisibility(View.GONE);
		} else {
			btnClear.setVisibility(View.VISIBLE);
			buttonAttachmentImage.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			textIsEnabled.setVisibility(View.INVISIBLE);
		}

		buttonAttachmentImage.postDelayed(new InvalidateImageRunnable(this, buttonAttachmentImage), 200L);

		findViewById(R.id.HoudiniMms).invalidate();
		findViewById(R.id.HoudiniMms).postInvalidateDelayed(200L);
		findViewById(R.id.HoudiniMms).refreshDrawableState();
	}

	/**
	 * Handles three states: nothing attached (no path and at most one list entry), several
	 * attachments (count only), or one file. A single file gets an icon and size for its kind; a
	 * file that no longer exists is cleared with a toast.
	 */
	final void updateAttachmentPreview() {
		try {
			ImageView buttonAttachmentImage = findViewById(R.id.imageView);
			findViewById(R.id.btnClear);
			ImageView btnAttach = findViewById(R.id.btnAttach);
			TextView textViewAttachInfo = findViewById(R.id.textViewAttachInfo);
			findViewById(R.id.btnSwitchP2tKeypad);
			findViewById(R.id.btnSend);

			if ((attachmentPath == null) && (attachments.size() <= 1)) {
				updateSendButtons();
				if (keypadMode == 0) {
					btnAttach.setVisibility(View.VISIBLE);
				} else {
					btnAttach.setVisibility(View.GONE);
				}
				textViewAttachInfo.setVisibility(View.GONE);
			} else if ((attachments != null) && (attachments.size() > 1)) {
				buttonAttachmentImage
						.setImageResource(R.drawable.new_multiv8_icon);

				textViewAttachInfo.setText(attachments.size()
						+ getResources().getString(R.string.attachments));
				textViewAttachInfo.setVisibility(View.VISIBLE);

				updateSendButtons();

			} else {

				File file = new File(attachmentPath);
				long fileLength = 0L;

				if (file.exists()) {

					switch (attachmentType) {
						case 0:
							try {
								Bitmap bmImg = AppUtils.loadScaledBitmap(Uri.fromFile(file), attachmentPath, false);
								if (bmImg != null) {
									// The image size shown is that of a JPEG re-encode of the
									// scaled bitmap at the "image_compression" quality (default
									// 75), not the size of the file on disk.
									int compressionQuality = Integer.parseInt(prefs.getString("image_compression", "75"));
									ByteArrayOutputStream stream = new ByteArrayOutputStream();

									bmImg.compress(Bitmap.CompressFormat.JPEG, compressionQuality, stream);

									byte[] byte_arr = stream.toByteArray();

									buttonAttachmentImage.setImageBitmap(bmImg);

									fileLength = byte_arr.length;
								} else {
									fileLength = 0L;
								}
							} catch (Exception ex) {
							}
							break;

						case 1:
							if (attachmentPath.contains("audionote")) {
								buttonAttachmentImage
										.setImageResource(R.drawable.mic);
							} else {
								buttonAttachmentImage
										.setImageResource(R.drawable.new_video);
							}
							fileLength = file.length();
							break;

						case 2:
							if (attachmentPath.contains("voicemail.wav")) {
								buttonAttachmentImage.setImageResource(R.drawable.ic_perm_group_voicemail);
							} else if (attachmentPath.contains("audionote")) {
								buttonAttachmentImage
										.setImageResource(R.drawable.mic);
							} else {
								buttonAttachmentImage
										.setImageResource(R.drawable.new_audio);
							}
							fileLength = file.length();
							break;

						case 4:
							buttonAttachmentImage.setImageResource(R.drawable.share_contact);
							fileLength = file.length();
							break;

						case 5:
							buttonAttachmentImage.setImageResource(R.drawable.position_map);
							fileLength = file.length();
							break;

						case 6:
							buttonAttachmentImage.setImageResource(R.drawable.mic);
							fileLength = file.length();
							break;

						default:
							break;
					}

					buttonAttachmentImage.destroyDrawingCache();
					buttonAttachmentImage.clearAnimation();
					buttonAttachmentImage.forceLayout();
					buttonAttachmentImage.postInvalidateDelayed(1000L, 0, 0, 100, 100);

					// Sizes under 1 MB show in KB: 500000 bytes gives 500000 / 1024 = 488KB, while
					// 1536000 bytes gives 1536000 / 1048576 = 1MB. Contact cards show a field of
					// the card and locations a fixed label.
					if (attachmentType != 4 && attachmentType != 5) {
						if (fileLength / 1048576L <= 0L) {
							textViewAttachInfo.setText((fileLength / 1024L) + "KB");
						} else {
							textViewAttachInfo.setText((fileLength / 1048576L) + "MB");
						}
					} else if (attachmentType == 4) {
						textViewAttachInfo.setText(AppUtils.readVcardField(attachmentPath));
					} else {
						textViewAttachInfo.setText(R.string.my_location);
					}

					textViewAttachInfo.setVisibility(View.VISIBLE);

					updateSendButtons();

				} else {
					// the file is gone
					attachmentType = -1;
					attachmentPath = null;
					Toast.makeText(this,
							R.string.unsupported_type_of_attachment,
							Toast.LENGTH_LONG).show();

					updateSendButtons();

					if (keypadMode == 0) {
						btnAttach.setVisibility(View.VISIBLE);
					} else {
						btnAttach.setVisibility(View.GONE);
					}
					textViewAttachInfo.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this,
					R.string.An_error_occured_processing_attachment,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Multi-pick gallery; result 2 returns the chosen paths in "all_path".
	 */
	final void openGallery() {
		Intent intent = new Intent(getBaseContext(), CustomGalleryActivity.class);
		intent.setAction("luminous.ACTION_MULTIPLE_PICK");
		startActivityForResult(intent, 2);
	}

	final void pickAudio() {
		Intent browseFile = new Intent(Intent.ACTION_GET_CONTENT);
		browseFile.setType("audio/*");
		startActivityForResult(browseFile, 9);
	}

	final void pickVideo() {
		Intent browseFile = new Intent(Intent.ACTION_GET_CONTENT);
		browseFile.setType("video/*");
		startActivityForResult(browseFile, 4);
	}

	/**
	 * The path and EXTRA_OUTPUT are built from the same timestamp, so result 3 finds the file the
	 * camera wrote. Two captures within the same second get the same name.
	 */
	final void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		new DateFormat();
		String timeStamp = (String) DateFormat.format("yyyyMMdd_kkmmss",
				new Date());
		cameraPath = AppUtils.getSentImagesDirectory() + "/" + timeStamp
				+ "_inchatcamera.jpg";

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				AppUtils.getSentImagesDirectory(), timeStamp + "_inchatcamera.jpg")));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intent, 3);
	}

	final void pickContactForShare() {
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 18);
		} catch (Exception ex) {
			Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
	}

	static void shareLocationFor(HoudiniMmsActivity ctx, String strLocation) {
		ctx.shareLocation(strLocation);
	}

	/**
	 * Writes the link text to "<timestamp>My_Location.vlo", which openAttachment reads back as a
	 * URI. Any write failure shows a toast and attaches nothing.
	 */
	private void shareLocation(String strLocation) {
		String storagePath = null;

		if (strLocation != null) {

			new DateFormat();
			String timeStamp = (String) DateFormat.format("yyyyMMdd_kkmmss",
					new Date());
			storagePath = AppUtils.getSentOtherDirectory()
					+ File.separator + timeStamp + "My_Location.vlo";

			try {
				FileOutputStream out = new FileOutputStream(storagePath, false);
				out.write(strLocation.getBytes());
				out.close();
			} catch (FileNotFoundException e) {
				Toast.makeText(this, R.string.error_check_sdcard,
						Toast.LENGTH_LONG).show();
				storagePath = null;
			} catch (IOException e) {
				Toast.makeText(this, R.string.error_check_sdcard,
						Toast.LENGTH_LONG).show();
				storagePath = null;
			} catch (Exception e) {
				Toast.makeText(this, R.string.unable_to_share_location,
						Toast.LENGTH_LONG).show();
				storagePath = null;
			}
		} else {
			Toast.makeText(this, R.string.unable_to_share_location,
					Toast.LENGTH_LONG).show();
		}

		if (storagePath != null) {
			attachmentPath = storagePath;
			attachmentType = 5;
			addAttachmentToList();
			updateAttachmentPreview();
		}
	}

	private String getPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String picturePath;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picturePath = cursor.getString(column_index);
		} else {
			picturePath = uri.getPath();
		}
		return picturePath;
	}

	/**
	 * Same checks as sendMessage, without the commands. Sending to your own number is allowed only
	 * for text that starts with '.'. A roaming one-to-one recipient gets a confirmation dialog
	 * first, and everything else goes through sendWithAttachments.
	 */
	final void sendOverCell() {
		EditText editText = findViewById(R.id.editTextMessage);

		AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView recipientView = findViewById(R.id.textViewRecipient);

		String message = editText.getText().toString();
		NativeService.loadRealmDn(this);

		String curPhone = recipientNumber;

		if (editText.isEnabled()) {
			if (recipientName == null || recipientName.trim().length() == 0) {
				recipientName = recipientView.getText().toString();
				recipientNumber = recipient.getText().toString();
				if (recipientNumber.length() == 0) {
					return;
				}
			}

			if ((message == null || message.length() == 0)
					&& attachmentPath == null) {
				Toast.makeText(this, R.string.Nothing_to_send,
						Toast.LENGTH_SHORT).show();
			} else if (recipientName == null) {
				Toast.makeText(this,
						R.string.Recipient_missing_Select_or_create_one,
						Toast.LENGTH_SHORT).show();
			} else if (recipientNumber == null) {
				Toast.makeText(this,
						R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number,
						Toast.LENGTH_SHORT).show();
			} else if ((message.length() != 0 && message.charAt(0) == '.')
					|| !recipientNumber.equalsIgnoreCase(NativeService.realmDn)) {
				if (AppUtils.isRoamingNumber(recipientNumber) && !isGroup) {
					HoudiniMmsActivity.instance.runOnUiThread(new NumberOutOfCountryDialogRunnable(this, message));
				} else {
					sendWithAttachments(message, attachments);
				}
			} else {
				Toast.makeText(this, R.string.dont_chat_with_yourself,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onResendPopupClick(View v) {
		openContextMenu(v);
	}

	/**
	 * The long-press on send shows the options menu, which holds send over cell.
	 */
	final void showMessageOptions() {
		// The long-press on send shows the options menu, which holds send over cell.
		openOptionsMenu();
	}

	final void hideMessageOptions() {
		closeOptionsMenu();
	}

	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Exact dot-prefixed texts run test commands instead of being sent. Otherwise the message is
	 * checked in order: recipient present, something to send, digits in the number, not to self
	 * unless dot-prefixed, and attachment no larger than 10485760 bytes (10 × 1024 × 1024).
	 */
	final void sendMessage() {
		EditText editText = findViewById(R.id.editTextMessage);

		AutoCompleteTextView recipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView recipientView = findViewById(R.id.textViewRecipient);

		String message = editText.getText().toString();

		if ((attachmentPath != null) && (attachmentType == 4)) {
			message.length();
		}

		NativeService.loadRealmDn(this);

		String curPhone = recipientNumber;

		if (editText.isEnabled()) {
			// messages starting with a dot are hidden test commands
			if (message.compareTo(".resetbytes") == 0) {
				new MessageStore(this).saveChargeStats();
				InboxActivity.updateStatusBar();
				editText.append(" OK");
			} else if (message.compareTo(".wizardme") == 0) {
				startActivity(new Intent(HoudiniMmsActivity.instance, SplashBActivity.class));
			} else {
				// On first use, ".ring" starts the default ringtone and then continues down the
				// chain; the next ".ring" stops it and returns.
				if (message.compareTo(".ring") == 0) {
					Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					if (ringtone != null) {
						if (ringtone.isPlaying()) {
							ringtone.stop();
						}
						ringtone = null;
						return;
					}
					ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
					ringtone.play();
				}

				if (message.compareTo(".bdc") == 0) {
					startService(new Intent(this, ActiveCallButton.class));
				} else if (message.compareTo(".bdcoff") == 0) {
					stopService(new Intent(this, ActiveCallButton.class));
				} else if (message.compareTo(".noton") == 0) {
					AppUtils.showCallInProgressNotification(this, recipientName, recipientNumber);
				} else if (message.compareTo(".notoff") == 0) {
					AppUtils.clearCallNotification(this);
				} else if (message.compareTo(".ussd") == 0) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					callIntent.setData(Uri.fromParts("tel", "*102*0#", Uri.encode("#")));
					context.startActivity(callIntent);
				} else if (message.compareTo(".siplog") == 0) {
					// Offers the "pjsua.log" file from external storage through a share chooser,
					// with a subject stamped with the current time.
					String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "pjsua.log";
					Time nowTime = new Time();
					nowTime.setToNow();
					String subject = String.format("inChat pjsip log: %s", nowTime.toString());

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, subject);
					share.putExtra(Intent.EXTRA_TEXT, subject);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					startActivity(Intent.createChooser(share, "Send pjsip log..."));
				} else if (message.compareTo(".alarm") == 0) {
					AppUtils.checkInviteReminder();
				} else if (message.compareTo(".invite") == 0) {
					AppUtils.showInviteNotification(this);
				} else if (message.compareTo(".restartinvitecounter") == 0) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putInt("InviteBuddyCounter", -1);
					editor.commit();
				} else if (message.compareTo(".bxon") == 0) {
					AppUtils.isPlaybackSupported();
					editText.append(" err");
				} else if (message.compareTo(".bxoff") == 0) {
					AppUtils.isRecordingSupported();
					editText.append(" err");
				} else if (message.compareTo(".log") == 0) {
					SharedPreferences privatePrefs = PreferenceManager.getDefaultSharedPreferences(this);

					// Flips "uselog"; the log menu item appears only when onCreateOptionsMenu next
					// runs.
					boolean isUsed = !privatePrefs.getBoolean("uselog", false);

					SharedPreferences.Editor editor = privatePrefs.edit();
					editor.putBoolean("uselog", isUsed);
					editor.commit();

					if (isUsed) {
						editText.append(" is on. Go to inbox to refresh menu :-)");
					} else {
						editText.append(" is off. Go to inbox to refresh menu :-)");
					}
				} else if (message.compareTo(".shutdownpjsip") == 0) {
					AppUtils.restartSipStack();
				} else {

					// An empty name means the recipient was typed rather than picked, so both
					// fields are read back from the views.
					if (recipientName == null || recipientName.trim().length() == 0) {
						recipientName = recipientView.getText().toString();
						recipientNumber = recipient.getText().toString();
						recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
						if (recipientNumber.length() == 0) {
							return;
						}
					}

					if ((message == null || message.length() == 0)
							&& attachmentPath == null) {
						enableCompose();
					} else if (recipientName == null) {
						Toast.makeText(this,
								R.string.Recipient_missing_Select_or_create_one,
								Toast.LENGTH_SHORT).show();
					} else if (recipientNumber == null
							|| recipientNumber.replaceAll("[^0-9]", "").trim().length() == 0) {
						Toast.makeText(this,
								R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number,
								Toast.LENGTH_SHORT).show();
					} else if (!((message.length() != 0 && message.charAt(0) == '.')
							|| !recipientNumber.equalsIgnoreCase(NativeService.realmDn))) {
						Toast.makeText(this, R.string.dont_chat_with_yourself,
								Toast.LENGTH_SHORT).show();
					} else if ((attachmentPath != null)
							&& (attachmentPath.length() > 0)
							&& (new File(attachmentPath).length() > 10485760L)) {
						Toast.makeText(this, R.string.too_large_attachment,
								Toast.LENGTH_LONG).show();
					} else {
						String days = this.getResources().getString(R.string.days);
						String months = this.getResources().getString(R.string.months);
						String weeks = this.getResources().getString(R.string.weeks);
						TextView mView = findViewById(R.id.textViewTyping);

						// A recipient whose last-seen line mentions days, weeks or months gets a
						// confirmation dialog, but only when sendMethod is 1 and typingSeconds is
						// at least 24. During an active call the message is sent without that
						// check.
						if (!NativeService.callActive) {
							// recipient not seen for a long time: ask before sending
							if ((!mView.getText().toString().contains(days)
									&& !mView.getText().toString().contains(months)
									&& !mView.getText().toString().contains(weeks))
									|| NativeService.sendMethod != 1
									|| typingSeconds < 24) {
								sendAttachmentsTo(message, recipientNumber, attachments);
							} else {
								HoudiniMmsActivity.instance.runOnUiThread(new UserOfflineDialogRunnable(this, message));
							}
						} else {
							sendAttachmentsTo(message, recipientNumber, attachments);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the recipient back from the views and returns false on missing data or an active call.
	 * Otherwise it starts an MmsSender thread for row mid and returns true.
	 */
	static boolean sendDeviceMessage(HoudiniMmsActivity context,
			String msg, String attach, int attachType, long mid) {

		if (NativeService.callActive) {
			return false;
		}

		AutoCompleteTextView recipient = (AutoCompleteTextView) context
				.findViewById(R.id.autoCompleteTextViewRecipient);

		context.recipientName = ((TextView) context
				.findViewById(R.id.textViewRecipient)).getText().toString();
		context.recipientNumber = recipient.getText().toString();
		if (context.recipientNumber.length() == 0) {
			return false;
		}

		context.findViewById(R.id.editTextMessage);

		String usePhone = NativeService.loadRealmDn(context);

		String otherKey = context.recipientNumber;

		if ((msg == null || msg.length() == 0) && attach == null) {
			return false;
		}

		if (context.recipientName == null) {
			Toast.makeText(context,
					R.string.Recipient_missing_Select_or_create_one,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (context.recipientNumber == null) {
			Toast.makeText(context,
					R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The device identifier and imageMaxSize travel with every send from here.
		String cellResult = AppUtils.getDeviceIdentifier(HoudiniMmsActivity.instance);

		new MessageStore(instance);
		MessageStore.setSoapFlag(mid, false);

		AppUtils.refreshChatState(true);

		MmsSender soapThread = new MmsSender(context, uiHandler,
				HoudiniMmsActivity.instance, "", "", usePhone, otherKey,
				"", msg, attach, imageMaxSize, cellResult, attachType, mid);
		new Thread(soapThread).start();

		return true;
	}

	/**
	 * Clears AppUtils.isChatOpen only if this screen was the last one resumed. The recipient is
	 * blanked when it is still the number shown, and timers and the player are stopped.
	 */
	@Override
	protected void onDestroy() {

		if (instanceKey.equals(activityId)) {
			AppUtils.isChatOpen = false;
		}

		if (lastNumber != null && recipientNumber != null
				&& lastNumber.compareToIgnoreCase(recipientNumber) == 0) {
			recipientName = "";
			recipientNumber = "";
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		super.onDestroy();

		// Detaching each background's callback keeps drawables from holding on to the destroyed
		// views.
		recycleViews(findViewById(R.id.HoudiniMms));

		if (typingTimer != null) {
			typingTimer.cancel();
			typingTimer.purge();
			typingTimer = null;
		}

		presenceTimer.cancel();

		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}

		System.gc();
	}

	private void recycleViews(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleViews(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Marks the chat as open and makes this screen current. It refreshes the registration status,
	 * cancels the notification for this number, reapplies a changed font, restarts the player and
	 * list state, registers the SIP status receiver, and starts a fresh presence poll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();

		isForeground = true;

		try {
			regStatus = NativeService.getPjThread()
					.getRegStatusString();
		} catch (Exception ex) {
		}

		InboxActivity.context = HoudiniMmsActivity.this;
		AppUtils.isChatOpen = true;
		instanceKey = activityId;

		// Only a notification for the number being viewed is cancelled, and on API 16 and later
		// only while the keyguard is unlocked.
		if (AppUtils.lastNotifiedNumber.equals(recipientNumber)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				if (Build.VERSION.SDK_INT >= 16) {
					KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					if (!myKM.isKeyguardLocked()) {
						notificationManager.cancel(255);
					}
				} else {
					notificationManager.cancel(255);
				}
			} catch (Exception ex) {
				ex.getMessage();
				AppUtils.trace();
			}
		}

		try {
			if (new Preferences(this).getFontSize().getStyleRes() != fontStyle.getStyleRes()) {
				getTheme().applyStyle(
						new Preferences(this).getFontSize().getStyleRes(), true);
			}
		} catch (Exception zex) {
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
		}

		if (audioPlayer == null) {
			if (prefs.getBoolean("autoplaynotes", false)) {
				audioPlayer = new AudioQueuePlayer(this);
				new Thread(audioPlayer).start();
			}
		} else {
			audioPlayer.resume();
		}

		if (listState != null) {
			ListView lv = findViewById(R.id.listView);
			lv.onRestoreInstanceState(listState);
			listState = null;
		}

		if (NativeService.sipEnabled && !isGroup && NativeService.sendMethod != 0) {
			try {
				LocalBroadcastManager.getInstance(this).registerReceiver(
						sipStatusReceiver,
						new IntentFilter("sipRegStatusChanged"));
			} catch (Exception ex) {

			}
		}

		try {
			updateTypingIndicator(Boolean.valueOf(false));
		} catch (Exception ex) {
		}
	}

	/**
	 * Blocking HTTP POST to serviceUrl/IamTyping, so it must run off the main thread. Skipped for
	 * sendMethod 0, no network, or no recipient; every error is swallowed.
	 */
	public final void sendTypingStatus(int status) {
		if (NativeService.sendMethod != 0 && AppUtils.isNetworkConnected(this)
				&& recipientNumber != null && recipientNumber.length() != 0) {
			AppUtils.traceRequest();
			if (NativeService.password == null || NativeService.password.length() == 0) {
				AppUtils.releaseMediaResources();
				NativeService.resolveRealmDn(Boolean.valueOf(true), this);
			}
			try {
				String myPhone = NativeService.loadRealmDn(this);
				// "+1 555-0100" becomes "15550100"; only '+', spaces and '-' are removed.
				String hisPhone = recipientNumber.replace("+", "").replace(" ", "").replace("-", "");
				JSONObject request = new JSONObject();
				request.put("mymdn", myPhone);
				request.put("hismdn", hisPhone);
				request.put("status", status);
				request.put("secret", NativeService.password);
				DefaultHttpClient client = HttpClientFactory.getClient();
				HttpPost post = new HttpPost(NativeService.serviceUrl + "/IamTyping");
				post.addHeader("Accept", "application/json");
				post.addHeader("Content-Type", "application/json; charset=utf-8");
				StringEntity entity = new StringEntity(request.toString(), "UTF-8");
				entity.setContentType("application/json; charset=utf-8");
				post.setEntity(entity);
				HttpEntity responseEntity = AppUtils.executePostAndLogTraffic(client, post).getEntity();
				// The response body is read in full and consumed, which releases the connection
				// back to the client.
				if (responseEntity != null) {
					EntityUtils.toString(responseEntity);
					responseEntity.consumeContent();
				}
				AppUtils.traceRequest();
			} catch (Exception ex) {
				return;
			} finally {
				AppUtils.traceRequest();
			}
		}
	}

	public final void showTyping() {
		try {
			runOnUiThread(new ShowTypingRunnable(this));
		} catch (Exception ex) {

		}
	}

	public final void hideTyping() {
		findViewById(R.id.textViewTyping);
		try {
			runOnUiThread(new TypingIndicatorRunnable(this));
		} catch (Exception ex) {

		}
	}

	/**
	 * Numbers of 11 or more characters in one-to-one chats with sendMethod not 0 get presence
	 * polling. With false, typingTimer is rebuilt and runs PresenceTimerTask after 300 ms and then
	 * every 100000 ms; with true, one run follows after 300 ms on presenceTimer. Numbers of 8 to
	 * 10 characters get the invite text, and the rest get a blank line; both then update the call
	 * icon.
	 */
	public final void updateTypingIndicator(Boolean refreshedStatus) {

		TextView textViewMessage = findViewById(R.id.textViewTyping);

		if (recipientNumber == null || recipientNumber.length() <= 0) {
			textViewMessage.setText("");
		}

		if (NativeService.sendMethod != 0 && recipientNumber != null
				&& recipientNumber.length() >= 11 && !isGroup) {
			if (!refreshedStatus) {
				if (typingTimer != null) {
					typingTimer.cancel();
					typingTimer.purge();
				}
				typingTimer = new Timer();
			}

			PresenceTimerTask presenceTask = new PresenceTimerTask(this, this);

			if (!refreshedStatus) {
				typingTimer.schedule(presenceTask, 300L, 100000L);
			} else {
				presenceTimer.schedule(presenceTask, 300L);
			}
		} else if (recipientNumber != null && recipientNumber.length() >= 8
				&& recipientNumber.length() < 11) {

			textViewMessage.setText(
					HoudiniMmsActivity.instance.getResources().getString(R.string.not_inchat_member)
							+ " "
							+ HoudiniMmsActivity.instance.getResources().getString(
									R.string.click_to_invite));
			AppUtils.highlightMatches(
					textViewMessage,
					HoudiniMmsActivity.instance.getResources().getString(
							R.string.click_to_invite),
					Color.BLACK);

			if (isGroup) {
				userSipStatus = "3";
			} else {
				userSipStatus = "2";
			}
			updateCallIcon("");
		} else {
			textViewMessage.setText("");

			if (isGroup) {
				userSipStatus = "3";
				textViewMessage.setText("");
			} else {
				userSipStatus = "2";
			}
			updateCallIcon("");
		}
	}

	/**
	 * Locks the current orientation so that a rotation does not recreate the screen mid-recording.
	 * It refuses while a voice note plays, during a phone call, or within one second of the
	 * previous note: with recordEnd 600 ms ago, the gap is 600 and the start is refused. Before
	 * any note, recordEnd is 0 and the gap is large.
	 */
	final boolean startRecording() {
		setRequestedOrientation(getResources().getConfiguration().orientation);
		boolean success;
		try {
			if (mediaPlayer.isPlaying()) {
				Toast.makeText(context, R.string.stop_media_voicenote_recording, Toast.LENGTH_LONG).show();
				success = false;
			} else {
				NativeService.getCurrentSipState();
				String callNumber = NativeService.getCurrentNumber();
				if (callNumber != null && callNumber.length() > 0) {
					// no voice notes while the device is in a cell call
					Toast.makeText(context,
							R.string.sip_call_unavailable_while_in_phone_call,
							Toast.LENGTH_LONG).show();
					success = false;
				} else {
					long capturing = System.nanoTime();

					long intevalMin = (capturing - recordEnd) / 1000000L;

					if ((intevalMin < 1000L) && (intevalMin > 0L)) {
						success = false;
					} else {
						// The recorder is created once and handed an ActivityMessageHandler, and
						// errors from its reuse call are ignored. If the call given the file path
						// fails, the OS is reported as unable to record; if the next call fails,
						// the recorder is dropped so the next attempt builds a new one.
						if (audioRecorder == null) {
							audioRecorder = new com.uraroji.garage.android.a.a_2();
							audioRecorder.a(new ActivityMessageHandler(this));
						} else {
							try {
								audioRecorder.b();
							} catch (Exception ex) {

							}
						}

						audioFile = null;

						File fileFolder = new File(AppUtils.getAudioDirectory());
						try {
							// Each note gets a new "audionote*.mp3" temp file in the audio
							// directory, and updateAttachmentPreview later shows the mic icon for
							// that name.
							audioFile = File.createTempFile("audionote", ".mp3", fileFolder);
						} catch (IOException e) {
							Toast.makeText(this, R.string.failed_to_access_sd, Toast.LENGTH_LONG).show();
							return false;
						}

						try {
							audioRecorder.a(audioFile.getAbsolutePath());
						} catch (Exception ex) {
							Toast.makeText(this, R.string.your_os_does_not_support_recording, Toast.LENGTH_LONG).show();
							Crittercism.logHandledException(ex);
							return false;
						}

						try {
							audioRecorder.a();
						} catch (Exception ex) {
							audioRecorder = null;
							Toast.makeText(this, R.string.recorder_busy_try_again_later, Toast.LENGTH_LONG).show();
							return false;
						}

						HoudiniMmsActivity.isRecording = true;
						recordStart = System.nanoTime();

						ImageView Attach = findViewById(R.id.btnAttach);
						ImageButton smileyBtn = findViewById(R.id.btnSmiley);
						TextView RecipientName = findViewById(R.id.textViewMessage);
						EditText editTextMessage = findViewById(R.id.editTextMessage);
						Button btnP2T = findViewById(R.id.btnP2T);

						Attach.setVisibility(View.GONE);
						smileyBtn.setBackground(getResources().getDrawable(R.drawable.sound_red));
						editTextMessage.setVisibility(View.INVISIBLE);

						new Thread(new CountdownTicker(this, btnP2T, RecipientName)).start();
						success = true;
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.your_os_does_not_support_recording, Toast.LENGTH_LONG).show();
			success = false;
		}

		return success;
	}

	static String stopRecordingFor(HoudiniMmsActivity ctx, boolean sendNow) {
		return ctx.stopRecording(sendNow);
	}

	/**
	 * Restores the compose views, releases the orientation lock (-1), and waits one second on the
	 * calling thread. Notes of 1500 ms or less are rejected, though the file remains and is
	 * registered with the media store. Otherwise the note becomes a type 6 attachment and its path
	 * is returned. When sendNow is true, the user is asked to tap send; when false, it is sent at
	 * once.
	 */
	private String stopRecording(boolean sendNow) {
		setRequestedOrientation(-1);

		ImageButton smileyBtn = findViewById(R.id.btnSmiley);
		EditText editTextMessage = findViewById(R.id.editTextMessage);
		TextView RecipientName = findViewById(R.id.textViewMessage);

		editTextMessage.setEnabled(true);
		smileyBtn.setBackground(getResources().getDrawable(R.drawable.smiley2));
		RecipientName.setText(R.string.type_message_here);
		RecipientName.setTextColor(getResources().getColor(android.R.color.primary_text_dark));

		editTextMessage.setVisibility(View.VISIBLE);
		editTextMessage.requestFocus();
		isRecording = false;

		try {
			Thread.sleep(1000L);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			long start = this.recordStart;
			long milliSeconds = (System.nanoTime() - start) / 1000000L;

			if (audioFile == null) {
				return "";
			}

			if (audioRecorder != null) {

				try {
					audioRecorder.b();
				} catch (Exception ex) {

				}
				audioRecorder = null;

				try {
					// register the note with the media store
					ContentValues cvAudio = new ContentValues(3);

					// The media store row gets "audio" plus the file name as its title and the
					// date added in seconds, and a scan broadcast follows.
					long sentTimeMillis = System.currentTimeMillis();

					cvAudio.put(MediaStore.Audio.Media.TITLE, "audio"
							+ audioFile.getName());
					cvAudio.put(MediaStore.Audio.Media.DATE_ADDED,
							Integer.valueOf((int) (sentTimeMillis / 1000L)));
					cvAudio.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
					cvAudio.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
					Uri newUri = HoudiniApplication.getResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cvAudio);

					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							newUri));
				} catch (Exception ex) {

				}

				String strLatestRecordingData = audioFile.getAbsolutePath();
				audioFile = null;

				if (milliSeconds <= 1500L) {
					Toast.makeText(this, R.string.voice_note_is_too_short,
							Toast.LENGTH_LONG).show();
					return "";
				}

				if (strLatestRecordingData.length() > 0) {

					attachmentType = 6;
					attachmentPath = strLatestRecordingData;

					// The label is written only over an empty box or an earlier label; a 4300 ms
					// note gives "Walkie-Talkie (4s)".
					if (editTextMessage.getText().toString().length() == 0
							|| editTextMessage.getText().toString().indexOf("Walkie-Talkie (") != -1) {
						editTextMessage.setText("Walkie-Talkie (" + milliSeconds / 1000L + "s)");
					}

					updateAttachmentPreview();

					if (sendNow) {
						Toast.makeText(this, R.string.click_to_send_this_walkie_talkie, Toast.LENGTH_LONG).show();
						return "";
					}
					sendMessage();
				}

				// recordEnd is updated only on the path that sends from here, so the one-second
				// gap in startRecording counts from that point.
				recordEnd = System.nanoTime();
				return strLatestRecordingData;
			}

			return "";

		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Does nothing when auto-play is off and no player exists.
	 */
	public final void enqueueAudio(long mid, String attachPath) {
		if (audioPlayer != null) {
			audioPlayer.enqueue(mid, attachPath);
		}
	}

	public final String getRecipientNumber() {
		return recipientNumber;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Saved under "listState" and applied later by onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView lv = findViewById(R.id.listView);
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);
	}

	/**
	 * Builds the thread as email text with the app footer appended. Attachment URIs go into
	 * EXTRA_STREAM only when asked for and when the thread has any, and a failure shows the
	 * exception message as a toast.
	 */
	public final void shareThread(boolean includeAttachments) {

		try {
			String emailBody = new MessageStore(this).buildEmailText(recipientNumber);
			emailBody += getString(R.string.sent_by_this_app);
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			uriList = MessageStore.getAttachmentUris(recipientNumber);

			final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.conversation_thread_with)
							+ recipientName + " (" + recipientNumber + ")");
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			if (uriList.size() > 0 && includeAttachments) {
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uriList);
			}

			startActivity(Intent.createChooser(emailIntent, "Email:"));

		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The call menu is filled only when the status is not "2", SIP is enabled, the stack is not
	 * "Not Registered" and sendMethod is not 0; sendMethod 2 places the in-app call directly, and
	 * every other case dials over the cell network. The attach button shows classic items 667 to
	 * 672 in "nicemode", and otherwise a ContextMenuHelper popup.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {

		findViewById(R.id.btnAttach);

		Boolean nicemode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("nicemode", false);

		if (v.getId() == R.id.callImageView) {

			if (!userSipStatus.equalsIgnoreCase("2") && NativeService.sipEnabled
					&& !regStatus.equalsIgnoreCase("Not Registered") && NativeService.sendMethod != 0) {

				if (NativeService.sendMethod == 2) {
					AppUtils.placeCall(this, recipientNumber);
				} else {

					if (userSipStatus.contentEquals("1")) {
						menu.add(0, 674, 0, R.string.make_sip_call_online);
					} else {
						menu.add(0, 674, 0, R.string.make_sip_call);
					}

					if (!NativeService.callActive) {
						menu.add(0, 673, 0, R.string.make_call);
					}

					super.onCreateContextMenu(menu, v, menuInfo);
				}
			} else {
				makeCall();
			}

		} else if (nicemode) {
			if (v.getId() == R.id.btnAttach) {
				menu.add(0, 667, 0, R.string.location);
				menu.add(0, 668, 0, R.string.contact);
				menu.add(0, 669, 0, R.string.video);
				menu.add(0, 670, 0, R.string.music);
				menu.add(0, 671, 0, R.string.gallery);
				menu.add(0, 672, 0, R.string.camera);

				super.onCreateContextMenu(menu, v, menuInfo);
			}
		} else if (v.getId() == R.id.btnAttach) {
			ContextMenuHelper ctw = new ContextMenuHelper(HoudiniMmsActivity.instance);
			ctw.setListener(new MenuActionListener(this));
			ctw.show();
		}
	}

	/**
	 * Back closes the emoji panel first, then leaves selection mode, and only then leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (isEmojiShown()) {
			toggleEmoji();
		} else if (selectionMode) {
			selectionMode = false;

			messageStore.adapter.notifyDataSetChanged();
			updateHeaderLayout();
		} else {
			super.onBackPressed();
		}
	}

	static void showMessageFieldOf(HoudiniMmsActivity ctx) {
		ctx.messageField.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard(View v) {
		Log.i("emoji", "hideKeyboard(view) called");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void toggleEmoji() {
		if (isEmojiShown()) {
			showEmojiPanel(Boolean.valueOf(false));
		} else {
			showEmojiPanel(Boolean.valueOf(true));
		}
	}

	final boolean isEmojiShown() {
		// The panel is hidden by setting its height to 0, so a non-zero height means it is shown.
		return findViewById(R.id.emojilayout).getHeight() != 0;
	}

	static void showEmojiPanelFor(HoudiniMmsActivity ctx, Boolean show) {
		ctx.showEmojiPanel(show);
	}

	/**
	 * Showing hides the keyboard and waits 100 ms before LayoutResizeTask opens the panel, giving
	 * the keyboard time to close. Hiding sets the height to 0 at once and refreshes the layout 100
	 * ms later.
	 */
	private void showEmojiPanel(Boolean show) {
		View panel = findViewById(R.id.emojilayout);

		if (show) {
			ImageButton smileyButton = instance.findViewById(R.id.btnSmiley);
			smileyButton.setBackgroundResource(R.drawable.icon_key);
			hideKeyboard(findViewById(R.id.editTextMessage));
			new Handler().postDelayed(new LayoutResizeTask(this, panel), 100L);

		} else {
			panel.getLayoutParams().height = 0;
			panel.setLayoutParams(panel.getLayoutParams());
			emojiPanel.hide();

			ImageButton smileyButton = findViewById(R.id.btnSmiley);
			smileyButton.setBackgroundResource(R.drawable.smiley2);

			new Handler().postDelayed(new LayoutRefreshTask(this), 100L);
		}
	}

	static int dpToPxFor(HoudiniMmsActivity activity) {
		// Converts 252 dp to pixels; at a density of 2.0 that is 504 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 252.0F, activity.getResources().getDisplayMetrics());
	}

	// swiping between conversations
	final Boolean handleSwipe() {

		ListView listView = findViewById(R.id.listView);

		Boolean.valueOf(false);

		try {

			if (swipeDetector.isSwipe()) {

				// Presence polling for this thread stops before switching threads.
				if (typingTimer != null) {
					typingTimer.cancel();
					typingTimer.purge();
					typingTimer = null;
				}

				ContentValues cvar = (ContentValues) listView.getAdapter()
						.getItem(listView.getLastVisiblePosition());

				new ContentValues();

				Boolean toReturn;
				if (swipeDetector.getDirection() == SwipeDirection.LR) {
					toReturn = false;
				} else {
					if (swipeDetector.getDirection() != SwipeDirection.RL) {
						return false;
					}
					toReturn = true;
				}

				ContentValues convo = MessageStore.loadLastThread(recipientNumber,
						cvar.getAsString("timestamp"), toReturn);

				if (convo.size() > 0) {
					String convoName = convo.getAsString("fromname");
					if (convoName.length() == 0) {
						convoName = MessageStore.getGroupName(convo
								.getAsString("threadid"));
					}

					Intent i = new Intent(getBaseContext(),
							HoudiniMmsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("recipient", convo.getAsString("threadid"));
					i.putExtra("groupname", convoName);
					i.putExtra("isgroup", convo.getAsInteger("isgroup"));
					startActivityForResult(i, 10);

					if (!toReturn) {
						overridePendingTransition(R.anim.anim_slide_in_right,
								R.anim.anim_slide_out_right);
					}

				} else if (!toReturn) {
					Toast.makeText(this, R.string.swipe_oldest,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.swipe_newest,
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		} catch (Exception zex) {
		}

		return false;
	}

	/**
	 * Not run in selection mode. During an active SIP call in a non-group chat, the icon is hidden
	 * for "-1" or an unregistered stack and otherwise shows the roaming icon. Without an active
	 * call, the icon depends on sendMethod, on whether toSipState is the empty string that
	 * updateTypingIndicator passes, on the registration status and on userSipStatus. Some branches
	 * hide the icon and return; a status other than Registered or Not Registered returns with the
	 * visibility unchanged.
	 */
	final void updateCallIcon(String toSipState) {

		if (!selectionMode) {

			String curStatus = "Not Registered";
			try {
				curStatus = NativeService.getPjThread()
						.getRegStatusString();
			} catch (Exception ex) {
			}

			ImageView callButton = findViewById(R.id.callImageView);
			AutoCompleteTextView auto = findViewById(R.id.autoCompleteTextViewRecipient);

			try {
				regStatus = NativeService.getPjThread()
						.getRegStatusString();
			} catch (Exception ex) {
			}

			if (NativeService.callActive && !userSipStatus.equalsIgnoreCase("3") && NativeService.sipEnabled) {

				if (toSipState == "-1" || curStatus.equalsIgnoreCase("Not Registered")) {
					callButton.setVisibility(View.INVISIBLE);
					return;
				}
				callButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_phone_start_roaming));

			} else {
				callButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_phone_start_disabled));
				if (NativeService.sendMethod == 0) {
					callButton.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_action_phone_start_disabled));
				} else if (toSipState == "") {

					if (userSipStatus.equalsIgnoreCase("3")) {
						callButton.setVisibility(View.INVISIBLE);
						return;
					}
					if (auto.getText().length() == 0) {
						callButton.setVisibility(View.INVISIBLE);
						return;
					}
					if (userSipStatus.equalsIgnoreCase("0")) {
						callButton.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_action_phone_start_yellow));
					} else {
						callButton.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_action_phone_start_disabled));
					}

				} else if (regStatus.equalsIgnoreCase("Not Registered")) {

					callButton.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.ic_action_phone_start_disabled));
					if (NativeService.sendMethod != 1) {
						callButton.setVisibility(View.INVISIBLE);
						return;
					}

				} else {
					if (!regStatus.equalsIgnoreCase("Registered")) {
						return;
					}

					if (userSipStatus.equalsIgnoreCase("1")) {
						callButton.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_action_phone_start));
					} else if (userSipStatus.equalsIgnoreCase("0")) {
						callButton.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_action_phone_start_yellow));
					} else {
						callButton.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_action_phone_start_disabled));
						if (NativeService.sendMethod == 2 || NativeService.callActive) {
							callButton.setVisibility(View.INVISIBLE);
							return;
						}
					}
				}
			}

			callButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Selecting all skips the "~~showmore~~" placeholder row; clearing empties the whole set.
	 */
	private void selectAll(boolean selectAll) {
		if (selectAll) {
			for (int i = 0; i < messageStore.adapter.getCount(); i++) {
				ContentValues cvar = (ContentValues) messageStore.adapter
						.getItem(i);
				if (!cvar.getAsString("msg").equals("~~showmore~~")) {
					selectedRowIds.add(cvar.getAsLong("rowid"));
				}
			}
		} else {
			selectedRowIds.clear();
		}

		messageStore.adapter.notifyDataSetChanged();
	}

	/**
	 * In selection mode it gathers the selected rows and asks about deleting files only when one
	 * is video, audio or a voice note (1, 2 or 6); images do not count. Outside selection mode,
	 * the whole thread is the target and MessageStore reports whether it has attachments.
	 * Selection mode with nothing selected only shows a toast.
	 */
	private void confirmDeleteMessages() {

		new MessageStore(getBaseContext());

		selectedMessages.clear();

		boolean hasAttachments;
		int countSelected;

		if (selectionMode) {
			hasAttachments = false;
			countSelected = 0;
			for (int i = 0; i < messageStore.adapter.getCount(); i++) {
				ContentValues cvar = (ContentValues) messageStore.adapter
						.getItem(i);
				if (selectedRowIds.contains(cvar.getAsLong("rowid"))) {
					selectedMessages.add(cvar);
					countSelected++;
					int attachType = cvar.getAsInteger("attachment_type");
					if (attachType == 1 || attachType == 2 || attachType == 6) {
						hasAttachments = true;
					}
				}
			}
		} else {
			hasAttachments = MessageStore.hasAttachments(recipientNumber,
					Boolean.valueOf(false));
			countSelected = 0;
		}

		if (countSelected == 0 && selectionMode) {
			Toast.makeText(this, "Please select at least one message",
					Toast.LENGTH_SHORT).show();
		} else if (hasAttachments) {
			if (selectionMode && countSelected > 0) {
				new AlertDialog.Builder(this)
						.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.deleting_selected_messages))
						.setMessage(HoudiniMmsActivity.instance.getResources().getString(R.string.delete_attachments_too))
						.setPositiveButton(HoudiniMmsActivity.instance.getResources().getString(R.string.yes), new DeleteSelectedListener(this))
						.setNegativeButton(HoudiniMmsActivity.instance.getResources().getString(R.string.no), new DeleteSelectedKeepListener(this))
						.setNeutralButton(HoudiniMmsActivity.instance.getResources().getString(R.string.cancel), new SkipDialogListener(this)).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.deleting_all_messages))
						.setMessage(HoudiniMmsActivity.instance.getResources().getString(R.string.delete_attachments_too))
						.setPositiveButton(HoudiniMmsActivity.instance.getResources().getString(R.string.yes), new DeleteConversationListener(this))
						.setNegativeButton(HoudiniMmsActivity.instance.getResources().getString(R.string.no), new KeepConversationListener(this))
						.setNeutralButton(HoudiniMmsActivity.instance.getResources().getString(R.string.cancel), new DismissCallbackListener(this)).show();
			}
		} else if (selectionMode && countSelected > 0) {
			new AlertDialog.Builder(this)
					.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.deleting_selected_messages))
					.setMessage(
							HoudiniMmsActivity.instance.getResources().getString(R.string.are_you_sure))
					.setPositiveButton(
							HoudiniMmsActivity.instance.getResources().getString(R.string.yes),
							new DeleteSelectedClickListener(
									this))
					.setNegativeButton(
							HoudiniMmsActivity.instance.getResources().getString(R.string.no),
							new IgnoreDialogListener2(
									this)).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(HoudiniMmsActivity.instance.getResources().getString(R.string.deleting_all_messages))
					.setMessage(HoudiniMmsActivity.instance.getResources().getString(R.string.are_you_sure))
					.setPositiveButton(HoudiniMmsActivity.instance.getResources().getString(R.string.yes), new ResendAllClickListener(this))
					.setNegativeButton(HoudiniMmsActivity.instance.getResources().getString(R.string.no), new CloseDialogListener2(this)).show();
		}
	}

	/**
	 * Leaving selection mode empties selectedRowIds, so selections never carry over to the next
	 * time the mode is entered.
	 */
	final void updateHeaderLayout() {

		LinearLayout headerLayout = findViewById(R.id.headerLayout);
		LinearLayout headerCheckLayout = findViewById(R.id.headerCheckLayout);

		if (selectionMode) {
			headerLayout.setVisibility(View.INVISIBLE);
			headerCheckLayout.setVisibility(View.VISIBLE);
		} else {
			selectedRowIds.clear();
			headerLayout.setVisibility(View.VISIBLE);
			headerCheckLayout.setVisibility(View.INVISIBLE);
		}
	}
}
