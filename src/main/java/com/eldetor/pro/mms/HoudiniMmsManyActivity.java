/*
 * Composes one message and sends it to every number in a recipient list, optionally with
 * attachments: images, video, audio, a vCard, a saved location link or a recorded voice note.
 * onCreate fills the composer from the launching intent, which may carry shared streams, a preset
 * message with recipients, or SMS and share text. Recipients are stored as "many" contact entries,
 * and the list view's rows, each carrying a "did" number, become the send targets. sendMessages
 * checks the draft and starts a background thread that reaches sendToAll and sendToRecipient,
 * which store one row per recipient and attachment and start a send thread for each. Most state
 * lives in static fields shared with helper listener and task classes, and picker results return
 * through onActivityResult, keyed by request code.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.eldetor.pro.emoji.EmojiPanel;
import com.lamerman.FileDialog;
import com.luminous.pick.CustomGalleryActivity;
import com.menu.ContextMenuHelper;

import java.io.ByteArrayOutputStream;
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

/**
 * Also the click listener for every button and view wired in setupViews; onClick dispatches on the
 * view id, so a newly wired view needs a case there.
 */
public class HoudiniMmsManyActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Default shared preferences, reassigned in onCreate and again when the preferences screen
	 * opens. updateAttachmentView reads "image_compression" from it, so it must be set before any
	 * attachment preview is drawn.
	 */
	public static SharedPreferences prefs;
	
	/**
	 * Set true in onResume and false in onPause, so it reports whether this composer is currently
	 * in the foreground.
	 */
	public static Boolean active = false;
	
	/**
	 * Set by sendToRecipient to the first number sent to while it is still null, and reset in
	 * onCreate. A later send to that same number triggers refreshInviteState.
	 */
	public static String lastRecipient = null;
	/**
	 * Number currently in the recipient box, with formatting stripped. It is static so that helper
	 * classes and the SIP call menu item can read it; several methods rewrite it one after
	 * another, so its value depends on the order of those calls.
	 */
	public static String recipient = null;
	static String recipientName = null;
	/**
	 * Type code of the single pending attachment: -1 for none, 0 image, 1 video, 2 audio, 4 vCard,
	 * 5 location, 6 voice note, as labelled in updateAttachmentView's switch.
	 */
	static int attachmentType = -1;
	static String attachmentPath = null;
	/**
	 * When not null, onCreate copies this text into the message box; resetPresetText clears it.
	 */
	static String presetText = null;
	public static Boolean sendFlag = false;
	public static String myNumber = "";
	
	/**
	 * Passed as the image size argument to every MmsSender created in sendToMany.
	 */
	static int imageMaxSize = 640;

	/**
	 * Index in the message text where request 13 splices in an emoji. After each insertion it is
	 * moved past the inserted text.
	 */
	static int cursorPosition = -1;
	
	/**
	 * Most recently created composer, assigned first in onCreate. Many methods use it instead of
	 * this for dialogs, resources and runOnUiThread, so they act on the newest instance.
	 */
	public static HoudiniMmsManyActivity instance = null;
	
	static String lastQuery = "";
	
	/**
	 * Cleared just before the contact picker starts. Set true once a result has been consumed, or
	 * when a non-OK result comes back.
	 */
	private static Boolean resultHandled = false;
	
	/**
	 * Created only once, on the thread of the first onCreate, and then reused by later instances.
	 * It is passed to the ContactResolver and MmsSender workers so they can post back to that
	 * thread.
	 */
	public static Handler handler = null;
	
	/**
	 * onResume overwrites this with the resumed instance's own instanceId, so it always names the
	 * composer that was resumed last.
	 */
	public static String currentInstanceId = UUID.randomUUID().toString();
	
	private static final String[] CONTACT_PROJECTION = new String[] {
		"_id",
		"primary_phone",
		"type",
		"number",
		"label",
		"name"
	};

	/**
	 * True from a successful recorder start until stopVoiceRecording runs.
	 */
	public static Boolean recording = false;

	static void resetAttachmentType() {
		attachmentType = -1;
	}

	static void resetAttachmentPath() {
		attachmentPath = null;
	}

	static void resetPresetText() {
		presetText = null;
	}

	/**
	 * Sets push-to-talk mode without changing any view. The btnSwitchP2tKeypad handler in onClick
	 * also swaps button images and visibility, so a caller of this helper has to adjust the views
	 * itself.
	 */
	static void switchToPushToTalk(HoudiniMmsManyActivity activity) {
		activity.inputMode = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// instance is assigned before super.onCreate, so anything reached during creation through
		// the static field already sees this activity.
		instance = this;
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, and setupViews, which calls
		// setContentView, runs later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		InboxActivity.context = this;
		// Static fields outlive the activity, so attachment state left by a previous composer is
		// cleared here before anything reads it.
		lastRecipient = null;
		attachmentPath = null;
		attachments = new ArrayList<>();
		attachmentType = -1;
		
		// Only the first composer creates the handler; later instances keep the existing one.
		if(handler == null) {
			handler = new Handler();
		}
		
		myNumber = NativeService.loadRealmDn(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A MessageStore is built with this activity before each group of static MessageStore
		// calls in this class, as here before the contact entries are cleared.
		new MessageStore(instance);
		MessageStore.clearContactEntries("");
		
		setupViews();
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// For ACTION_SEND with a stream, the content URI is queried for its "_data" column to get
		// a file path. On any failure, media resources are released and no attachment is set from
		// this block.
		if(Intent.ACTION_SEND.equals(intent.getAction())) {
			if(extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					Cursor cursor = managedQuery((Uri) extras.getParcelable(Intent.EXTRA_STREAM),
							new String[] { "_data" }, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow("_data");
					cursor.moveToFirst();
					attachmentPath = cursor.getString(columnIndex);
					updateAttachmentView();
				} catch(Exception e) {
					AppUtils.releaseMediaResources();
				}
			}
		}
		
		// Runs after the possible stream load so the preview and buttons match it.
		// refreshRecipient then redraws the recipient views from the static fields.
		updateAttachmentView();
		refreshRecipient();
		
		if(presetText != null) {
			((EditText) findViewById(R.id.editTextMessage)).setText(presetText);
		}
		
		// max_messages is stored as a string preference, and an empty value falls back to "20".
		// For example, "" gives 20 and "50" gives 50.
		String maxMessagesStr = prefs.getString("max_messages", "20");
		maxMessages = Long.parseLong(maxMessagesStr != null && maxMessagesStr.length() == 0 ? "20" : maxMessagesStr);
		
		EditText txtMessage = findViewById(R.id.editTextMessage);
		TextView txtListTitle = findViewById(R.id.textViewListTitle);
		
		// Provisioning errors are ignored, so the composer still opens without an account.
		try {
			NativeService.provisionAccount(true, this);
		} catch(Exception e) {}
		
		// For an intent with a data URI, the part after the scheme is taken as the number. Without
		// data, getData() returns null, and the catch skips the whole block, leaving fromOutside
		// false.
		try {
			recipient = getIntent().getData().getSchemeSpecificPart();
			fromOutside = true;
			recipient = AppUtils.stripPhoneFormatting(recipient);
			// lookupContactName already returns the number itself when no contact matches, so this
			// null branch only covers a null result.
			if((recipientName = lookupContactName(this, recipient)) == null) {
				recipientName = recipient;
			}
			refreshRecipient();
			txtMessage.requestFocus();
		} catch(Exception e) {}
		
		// Three exclusive cases follow: a shared stream, which asks for a destination and returns
		// early; a "msg" preset passed inside the app; or plain share text and sms_body.
		Bundle extras1 = getIntent().getExtras();
		if(extras1 != null) {
			
			if(extras1.containsKey(Intent.EXTRA_STREAM)) {
				
				resetComposer(true);
				attachmentType = -1;
				
				try {
					Uri streamUri = (Uri) extras1.getParcelable(Intent.EXTRA_STREAM);
					// A single share stores one Uri under EXTRA_STREAM. A multiple share stores a
					// list there, so getParcelable yields null and the list branch runs.
					if(streamUri == null) {
						
						//Several attachments were shared
						Iterator iterator = extras1.getParcelableArrayList(Intent.EXTRA_STREAM).iterator();
						// Each shared item is taken as an image (type 0) and appended.
						// addAttachmentToList returns false once the list is full, which ends the
						// loop, so extra items are dropped.
						while(iterator.hasNext()) {
							attachmentPath = getPathFromUri((Uri) iterator.next());
							attachmentType = 0;
							if(!addAttachmentToList()) {
								break;
							}
						}
						
					} else {
						
						// The MIME type comes from the file extension, not the content; for
						// example, "clip.mp4" maps to video/mp4, giving type 1. The audio test
						// also matches "3gpp" and runs first, so "video/3gpp" becomes audio (type
						// 2).
						if((attachmentPath = getPathFromUri(streamUri)) != null && attachmentPath.length() > 0) {
							// Check mime type
							String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							if(type != null && type.length() > 0) {
								if(type.indexOf("audio") != -1 || type.indexOf("3gpp") != -1) {
									attachmentType = 2;
								} else if(type.indexOf("video") != -1) {
									attachmentType = 1;
								} else if(type.indexOf("image") != -1) {
									attachmentType = 0;
								} else if(type.indexOf("vcard") != -1) {
									attachmentType = 4;
								} else {
									attachmentType = -1;
									attachmentPath = null;
									Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
									// finish() only schedules the close, so onCreate carries on
									// and the destination dialog below is still shown.
									finish();
								}
							} else {
								Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
								finish();
							}
						} else {
							Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
							finish();
						}
						
					}
				} catch(Exception e) {}
				
				updateAttachmentView();
				fromOutside = true;
				
				// Asks where the shared attachment should go. The return that follows skips the
				// preset-message handling and the focus setup further down.
				new AlertDialog.Builder(this)
				.setTitle(instance.getResources().getString(R.string.sending_attachment))
				.setMessage(instance.getResources().getString(R.string.please_specify_destination))
				.setPositiveButton(instance.getResources().getString(R.string.many), new NoOpDialogClickListener(this))
				.setNeutralButton(instance.getResources().getString(R.string.group), new SelectGroupClickListener(this, ""))
				.setNegativeButton(instance.getResources().getString(R.string.cancel), new FinishActivityClickListener(this))
				.show();
				
				return;
			}
			
			// With "msg" present, an empty text and no attach_path only resets the composer.
			// Otherwise the text, the comma-separated recipients and the attachment extras are
			// loaded, and finishAfterSend makes a later send close the activity.
			String presetMessage = extras1.getString("msg");
			if(presetMessage != null) {
				
				String presetAttachment = extras1.getString("attach_path");
				if(presetMessage.length() == 0 && (presetAttachment == null || presetAttachment.length() <= 0)) {
					resetComposer(true);
				} else {
					
					resetComposer(false);
					txtMessage.setText(presetMessage);
					
					String recipients = extras1.getString("recipient");
					if(recipients != null && recipients.length() != 0) {
						
						// For example, "123,,456" gives three parts; the blank one is skipped, and
						// each other part is trimmed, stripped, named from contacts and stored as
						// a "many" entry. multiRecipient uses the raw part count, so blank parts
						// between commas still count.
						String[] parts = recipients.split(",");
						for(String part : parts) {
							if(part.trim().length() != 0) {
								recipient = AppUtils.stripPhoneFormatting(part.trim());
								if((recipientName = lookupContactName(this, recipient)) == null) {
									recipientName = recipient;
								}
								if(recipient != null && recipient.length() != 0) {
									new MessageStore(instance);
									MessageStore.addContactEntry(recipient, "many", "", recipientName, "");
								}
							}
						}
						
						refreshInviteState();
						
						if(parts.length > 1) {
							multiRecipient = true;
						}
					}
					
					attachmentPath = extras1.getString("attach_path");
					// getInt returns 0 when attach_type is absent. The "attachments" extra
					// replaces the whole attachment list.
					attachmentType = extras1.getInt("attach_type");
					attachments = extras1.getParcelableArrayList("attachments");
					txtListTitle.setVisibility(View.INVISIBLE);
					updateAttachmentView();
					finishAfterSend = true;
				}
				
			} else {
				
				resetComposer(false);
				
				// sms_body takes priority over EXTRA_TEXT. When a subject is present, it is joined
				// in front of the text with CRLF; for example, subject "Hi" and text "See you"
				// give "Hi\r\nSee you".
				String body = extras1.getString("sms_body");
				if(body == null) {
					String text = extras1.getString(Intent.EXTRA_TEXT);
					String subject = extras1.getString(Intent.EXTRA_SUBJECT);
					if(text != null) {
						if(subject != null) {
							text = subject + "\r\n" + text;
						}
						txtMessage.setText(text);
						body = text;
					}
				} else {
					txtMessage.setText(body);
				}
				
				fromOutside = true;
				
				// The destination dialog is shown only when some body text arrived.
				if(body != null && body.length() > 0) {
					new AlertDialog.Builder(this)
					.setTitle(instance.getResources().getString(R.string.sending_message))
					.setMessage(instance.getResources().getString(R.string.please_specify_destination))
					.setPositiveButton(instance.getResources().getString(R.string.many), new NoOpDialogListener(this))
					.setNeutralButton(instance.getResources().getString(R.string.group), new SelectGroupClickListener(this, body))
					.setNegativeButton(instance.getResources().getString(R.string.cancel), new FinishActivityClickListener(this))
					.show();
				}
			}
		}
		
		AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		
		// With a known single recipient, focus goes to the message box, otherwise to the recipient
		// box. With several recipients, the keyboard is hidden and kept hidden. The later
		// requestFocus on the recipient box runs in every case, so it takes focus last.
		if(recipient != null && recipient.length() != 0) {
			if(!multiRecipient) {
				txtMessage.requestFocus();
			}
		} else if(!multiRecipient) {
			txtRecipient.requestFocus();
		}
		
		if(multiRecipient) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		ListView messageList = findViewById(R.id.listView);
		// Scroll events on the recipient list are handled by ListScrollListener, which is given
		// the list itself.
		messageList.setOnScrollListener(new ListScrollListener(this, messageList));
		
		txtRecipient.requestFocus();
		
		AppUtils.checkSimAndRegister(false, this, false, true);
	}
	
	/**
	 * Builds the view tree and wires every listener. Request 5 runs it again after the preferences
	 * screen returns, so each step has to tolerate running more than once on a live activity.
	 */
	private void setupViews() {
		
		try {
			
			// The font style is applied before setContentView so the inflated views pick it up.
			// fontSize is kept so onResume can tell whether the setting later changed; on any
			// error the small phone style is used.
			int styleRes = (new Preferences(this)).getFontSize().getStyleRes();
			getTheme().applyStyle(styleRes, true);
			fontSize = (new Preferences(this)).getFontSize();
			
		} catch(Exception e) {
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
		}
		
		setContentView(R.layout.main_many);
				
		ImageButton btnSmiley = findViewById(R.id.btnSmiley);
		
        AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);

        ImageButton btnAddContact = findViewById(R.id.btnAddContact);
		
		ImageButton btnSmileyOld = findViewById(R.id.btnSmiley); 
		ImageButton btnSend = findViewById(R.id.btnSend); 
		
		Button btnRecipient = findViewById(R.id.btnRecipient);
		ImageButton btnAttach = findViewById(R.id.btnAttach);
		
        ImageButton btnClear = findViewById(R.id.btnManyClear); 
        
        ImageView imageViewAttachment = findViewById(R.id.imageViewAttachment);
        ImageView contactImageView = findViewById(R.id.contactImageView);
        ImageView backImageView = findViewById(R.id.backImageView);
        
        Button btnInviteAll = findViewById(R.id.btnInviteAll);
       
        // Every listener here is this activity, so the click behaviour for each id lives in
        // onClick.
        btnAddContact.setOnClickListener(this);
		btnSmileyOld.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnRecipient.setOnClickListener(this);
		btnAttach.setOnClickListener(this);
		
		btnClear.setOnClickListener(this);
		
		imageViewAttachment.setOnClickListener(this);
		contactImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
       
        btnInviteAll.setOnClickListener(this);

        ImageButton btnSwitchP2tKeypad = findViewById(R.id.btnSwitchP2tKeypad);
        TextView textViewMessageInfo = findViewById(R.id.textViewMessageInfo);
		EditText txtMessage2 = findViewById(R.id.editTextMessage);
		Button btnP2T = findViewById(R.id.btnP2T);
		
		// Registering btnAttach means a long press, or openContextMenu from onClick, reaches
		// onCreateContextMenu with that view.
		registerForContextMenu(btnAttach);
		
		txtMessage2.setOnClickListener(this);
		btnSwitchP2tKeypad.setOnClickListener(this);
		btnP2T.setOnClickListener(this);
		
		textViewMessageInfo.setOnClickListener(this);
		
		// Touch handling for these two buttons is separate from their clicks: one sends by touch,
		// the other records push-to-talk while held.
		btnSwitchP2tKeypad.setOnTouchListener(new SendByTouchListener(this));
		btnP2T.setOnTouchListener(new ManyPushToTalkTouchListener(this,btnAttach));	
		
		// The same condition removes the smileys item in onCreateOptionsMenu, so the button image
		// and the menu stay consistent.
		if(NativeService.sendMethod == 0 || NativeService.serviceEnabled == true) {
			btnSmiley.setBackgroundResource(R.drawable.smiley2);
		}
		
		// The suggestion adapter is backed by a cursor over all contacts, so suggestions cover the
		// whole address book.
		Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		final ManyContactSuggestionAdapter adapter = new ManyContactSuggestionAdapter(this,contacts);

		txtRecipient.setAdapter(adapter);
		
		EditText txtMessage3 = findViewById(R.id.editTextMessage);
		txtMessage3.addTextChangedListener(new ManyComposeTextWatcher(this));

        //Click on name or number from the drop down
		txtRecipient.setOnItemClickListener(new ManyRecipientItemClickListener(this));
		
		//Listen for changes to the recipient text box
		txtRecipient.addTextChangedListener(new ManyMessageTextWatcher(this));
		
		// setBackground only exists from SDK 16 onwards; older releases use the deprecated
		// setBackgroundDrawable.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {       
			txtMessage3.setBackground(getResources().getDrawable(R.drawable.edit_text_design));
			txtRecipient.setBackground(null);
		} else {
			txtMessage3.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design));
			txtRecipient.setBackgroundDrawable(null);
		}
		
		txtMessage3.setOnEditorActionListener(new SendByEnterListener(this));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean enable = prefs.getBoolean("nicemode", false);
		
		// The "nicemode" preference switches to a white background, shows the info label, uses the
		// older edit-text drawable and colours the hint green. onCreateContextMenu also reads it
		// to choose the plain attach menu.
		if (enable) {
			
			RelativeLayout HoudiniMmsMany = findViewById(R.id.HoudiniMmsMany);
			HoudiniMmsMany.setBackgroundColor(Color.parseColor("#ffffff"));
					
		   	TextView txtMessage2a = findViewById(R.id.textViewMessageInfo);

			txtMessage2a.setVisibility(View.VISIBLE);   

			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {       
				txtMessage3.setBackground(getResources().getDrawable(R.drawable.edit_text_design_old));
				txtRecipient.setBackground(null);
			} else {
				txtMessage3.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design_old));
				txtRecipient.setBackgroundDrawable(null);
			}
			
			TextView tv2 = findViewById(R.id.textViewMessage);
			tv2.setTextColor(Color.parseColor("#009900"));
		}
		
        // The static context field is set here; updateAttachmentView reads invite preferences
        // through it.
        context = this;
        
        rootView = findViewById(R.id.HoudiniMms);
        messageEdit = (EditText) findViewById(R.id.editTextMessage);
        emojiPanel = new EmojiPanel(this);
        smileyButton = (ImageButton) findViewById(R.id.btnSmiley);
        listView = (ListView) findViewById(R.id.listView);
                
        messageInput = (EditText) findViewById(R.id.editTextMessage);
        
        // register for Android Keyboard events (show/hide)
		View layoutView = listView;
		// Keyboard show and hide are detected through global layout callbacks on the list view,
		// which are called whenever the layout changes size.
		layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ManyKeyboardVisibilityListener(this, layoutView)); 
		
	}
	
	/**
	 * Chooses between the send button and the swipe/voice button. With text outside invite mode,
	 * send is shown. With no text outside invite mode, the voice button is shown. In invite mode
	 * without an attachment, both keep their current visibility.
	 */
	final void updateButtons() {
	
		//Last message sent info
		ImageView imageViewAttachment = findViewById(R.id.imageViewAttachment);
        ImageButton btnClear = findViewById(R.id.btnManyClear);        
		
		//For swipe to send
		ImageButton btnSwitchP2tKeypad = findViewById(R.id.btnSwitchP2tKeypad);
		
		ImageButton btnSend = findViewById(R.id.btnSend);

        EditText txtMessage = findViewById(R.id.editTextMessage);

        if(txtMessage.getText().length() > 0 && inviteMode == false) {
        	
        	btnSend.setVisibility(View.VISIBLE);
            btnSwitchP2tKeypad.setVisibility(View.INVISIBLE);
        	
        } else {

        	if(inviteMode == false) {
        	
	        	btnSend.setVisibility(View.INVISIBLE);
	            btnSwitchP2tKeypad.setVisibility(View.VISIBLE);
        	
        	}
            
        }
        
        // This block runs after the text check, so a pending attachment shows the send button even
        // when the message box is empty.
        if(attachmentType == -1 && (attachmentPath == null || attachmentPath.length() <= 0)) {
        	btnClear.setVisibility(View.GONE);
	        imageViewAttachment.setVisibility(View.GONE);
        } else {
        	btnClear.setVisibility(View.VISIBLE);
	        imageViewAttachment.setVisibility(View.VISIBLE);
	        
	        btnSend.setVisibility(View.VISIBLE);
            btnSwitchP2tKeypad.setVisibility(View.INVISIBLE);
        }
		
	}
	
	/**
	 * Static bridge that lets helper listener classes reach the private resolveRecipient.
	 */
	static void resolveRecipientFor(HoudiniMmsManyActivity activity, boolean isTypedOrSelected) {
		activity.resolveRecipient(isTypedOrSelected);
	}
	
	/**
	 * Cleans the recipient box text and, once it is stable, resolves a contact name and photo.
	 * When no name is found, the typed text is tried as a contact's display name and that
	 * contact's first mobile number is used.
	 */
	private void resolveRecipient(boolean isTypedOrSelected) {
		
		if(instance == null) return;
		
		try {
			
	        AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
			
	        // typed keeps the raw box text. recipient becomes the stripped version, normalized
	        // when isTypedOrSelected, with all spaces removed.
	        String typed = recipient = txtRecipient.getText().toString();
			recipient = AppUtils.stripPhoneFormatting(recipient);
			
			if(isTypedOrSelected) {
				recipient = ContactResolver.normalizeNumber(instance, recipient);
			}
			
			recipient = recipient.replace(" ", "");
			
			// If cleaning changed the text, the box is rewritten and resolution stops here, so
			// names are only resolved once the box already holds the cleaned form. For example,
			// "555 0100" is written back as "5550100".
			if(typed.equalsIgnoreCase(recipient) == false) {
				txtRecipient.setText(recipient);
			} else {
				
				recipientChanged = false;
				
		   	 	TextView tv = findViewById(R.id.textViewMessageInfo); 
		   	 	tv.setTextColor(Color.BLACK);
		   	 	recipientName = lookupContactName(instance,recipient);
		   	 
		   	 	// lastValidNumber is updated here only when normalizing would leave the number
		   	 	// unchanged.
		   	 	if(ContactResolver.normalizeNumber(instance, recipient).replace(" ", "").equals(recipient) == true) {
		   	 		lastValidNumber = recipient;
		   	 	}
		   	 	
		   	 	// lookupContactName returns the number itself when nothing matches, so a name
		   	 	// equal to recipient means no contact name was found.
		   	 	if(recipientName == null || recipientName.equals(recipient)) {
		   	 	
		   	 		String initialLookup = recipient;
		   	 		String phoneNo = null;
		   	 		
		   	 		//Search the typed text as a contact name in the address book
					ContentResolver cr = getContentResolver();
					// LIKE without wildcards matches the whole display name, ignoring ASCII case
					// in SQLite, so typing "ann lee" finds the contact "Ann Lee" but "Ann" alone
					// finds nothing.
					Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
							null,
							"DISPLAY_NAME like ?",
							new String[] { initialLookup }, null);
					// Only the first matching contact is examined.
					if (cur.moveToFirst()) {
						String id = cur.getString(
					            cur.getColumnIndex(ContactsContract.Contacts._ID));
				    	    Cursor phones = cr.query
				    	    		(
				    	    				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				    	    				null,
				    	    				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "+ id, 
				    	    				null,
				    	    				null
				    	    		); 
				    	     
				    	    while (phones.moveToNext())  
				    	    { 
				    	    	    String number=
				    	    	    		phones.getString
				    	    	    		(
				    	    	    				phones.getColumnIndex
				    	    	    				(ContactsContract.CommonDataKinds.Phone.NUMBER)
				    	    	    		); 
				    	    	   
				    	    	    //Take the first mobile number
				    	    	    int type =
				    	    	    		phones.getInt
				    	    	    		(
				    	    	    			phones.getColumnIndex
				    	    	    			(ContactsContract.CommonDataKinds.Phone.TYPE)
				    	    	    		); 
				    	    	   
				    	    	    // Other phone types are skipped, and the loop ends at the
				    	    	    // first mobile number.
				    	    	    switch (type)  
				    	    	    {  
				    	    	        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: 
				    	    	        	phoneNo = number;
				    	    	            break;
				    	    	        default:
				    	    	        	break;
				    	    	    }
				    	    	   
				    	    	    if(phoneNo != null) {
				    	    	    	break;
				    	    	    }
				    	    	   
				    	      }  
				    	      phones.close(); 
					}            
					
					cur.close();
					
					// When a mobile number was found, the typed text becomes the name and that
					// number becomes recipient, and the box is rewritten. Otherwise the typed text
					// is kept as both name and number.
					if(phoneNo != null && phoneNo.equals(recipient) == false) {
						recipientName = recipient;
						recipient = phoneNo;
						updateRecipientViews(true);
					} else {
						recipientName = recipient;
						updateRecipientViews(false);
					}
			   	 	
		   	 	} else {
		   	 		updateRecipientViews(false);
		   	 	}
		   	 	
		   	 	// Any non-ASCII characters are stripped from the number before it becomes the last
		   	 	// valid number.
		   	 	recipient = AppUtils.stripNonAscii(recipient);
				lastValidNumber = recipient;
				
			}
			
		} catch(Exception e) {
			// Failures are logged to the crash reporter as handled exceptions. The static fields
			// stay as they were when the failure happened.
			Crittercism.logHandledException(e);		
	  	}

	}
	
	/**
	 * Shows the placeholder label only while the message box is empty, and also clears
	 * recipientChanged.
	 */
	static void updateMessageHint(HoudiniMmsManyActivity activity) {
		
		EditText txtMessage = activity.findViewById(R.id.editTextMessage);
		TextView textViewMessage = activity.findViewById(R.id.textViewMessage);
		TextView textViewMessageInfo = activity.findViewById(R.id.textViewMessageInfo);
		
		String message = txtMessage.getText().toString();
		textViewMessageInfo.setTextColor(Color.BLACK);
		activity.recipientChanged = false;
		
		if(message.length() == 0) {
			textViewMessage.setVisibility(View.VISIBLE);
		} else {
			textViewMessage.setVisibility(View.GONE);
		}
	}
	
	///Clear recipient in recipient box and labels
	private void clearRecipient() {
		
		// Clears both static recipient fields, the visible box, the name label and the photo.
		// Contact entries already added to the list are not touched.
		recipientName = null;
		recipient = null;

		AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		txtRecipient.setText("");
		TextView textViewRecipient = findViewById(R.id.textViewRecipient);
		textViewRecipient.setText("");
		
		ImageView imageView = findViewById(R.id.contactImageView);
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
                R.drawable.new_contact));
		
	}
	
	/**
	 * Body, path and type saved by the forward row action (item 3). Result 15 sends them to the
	 * number picked afterwards.
	 */
	private String forwardBody = null;
	String forwardPath = null;
	int forwardType = -1;
	/**
	 * Last number taken as valid. onDestroy clears the static recipient fields only when this
	 * still equals recipient.
	 */
	private String lastValidNumber = null;
	
	/**
	 * Pending attachments as ContentValues with "attachtype" and "attachpath". When it is
	 * non-empty, sendToAll sends each entry and ignores the single attachmentPath.
	 */
	ArrayList attachments = new ArrayList<>();
	
	Boolean recipientChanged = false;
	Boolean ready = false;
	
	/**
	 * Ids 666 to 672 come from the attach menu; every other id is a list-row action. Row actions
	 * read the ContentValues tag of the row view built for the long-pressed position. The method
	 * returns true except when case 0 finds a path with no type.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// menuInfo is only an AdapterContextMenuInfo for list rows. The attach-menu cases never
		// read it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
						
		switch (item.getItemId()) {
		
		case 666: {
			clearComposer();
		}
		break;
		
		case 667: {
			
			String  strGoogleMapURL = null;
			
			try {
				
				// A single location fix is attempted. Without location the link stays null, so
				// nothing is saved or attached, and any exception is silently dropped.
				GPSTracker gPSTracker = new GPSTracker(this);
		
				gPSTracker.getLocation();
				if (gPSTracker.canGetLocation()) {
					strGoogleMapURL = gPSTracker.googleMapsLink;
				} 
				gPSTracker.stopUsingGPS();
				
				if(strGoogleMapURL != null) {
					
					saveLocation(strGoogleMapURL);
					
				}	
			} catch(Exception e) {
						
			}
		
		}
		break;
		case 668: {
			openContactPicker();
		}
		break;
		case 669: {
			openVideoPicker();
		}
		break;
		case 670: {
			openAudioPicker();
		}
		break;
		case 671: {
			openGallery();
		}
		break;
		case 672: {
			openCamera();
		}
		break;
		
		default: {
			
			int position = info.position;
			ListView listView = findViewById(R.id.listView);
			
			switch (item.getItemId()) {
			case 0: {
			
				String filePath = null;
				
				// getView builds the row view for this position again just to read its tag, so the
				// data does not depend on which rows are currently on screen.
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				filePath =
						rowDetails.getAsString("attachment_path");
				
				if (filePath == null) {
					return true;
				}
				
				try {
					String strRecordingId =
							rowDetails.getAsString("attachment_type");
					
					// A stored path with no type is reported as having no attachment, and the item
					// returns false.
					if (strRecordingId == null || strRecordingId.length() == 0) {
						Toast.makeText(this,R.string.No_attachment, Toast.LENGTH_LONG).show();
						return false;
					}
				} catch(Exception e) {
				}
				
				openAttachment(filePath);
				
			}
			break;
			case 1: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				String filePath = rowDetails.getAsString("attachment_path");
				
				if (filePath != null && filePath.length() != 0) {
				
					File file = new File(filePath);
					
					Intent intent2 = new Intent(instance, FileDialog.class);
					// The file dialog starts in a fixed directory. The chosen destination comes
					// back as request 11, where the file is copied.
					intent2.putExtra("START_PATH", "/mnt/sdcard");
					intent2.putExtra("FILE_NAME", file.getName());
					intent2.putExtra("FILE_PATH", filePath);
			
			        startActivityForResult(intent2, 11);
				
				}
				
			}
			break;
			case 2: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				String textBody = rowDetails.getAsString("msg");
			
				EditText txtMessage = findViewById(R.id.editTextMessage);
				txtMessage.setText(textBody);
				
				String attachmentTypeString = rowDetails.getAsString("attachment_type");
				
				try {
					attachmentType = Integer.parseInt(attachmentTypeString);
				} catch(Exception e) {}
				
				attachmentPath = rowDetails.getAsString("attachment_path");
				
				updateAttachmentView();
				
				// The row's body, type and path are loaded into the composer, then sent to every
				// entry in the list as a new message.
				sendMessages();
				
			}
			break;			
			case 3: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				rowDetails.getAsInteger("rowid").intValue();
				forwardBody = rowDetails.getAsString("msg");
				forwardPath = rowDetails.getAsString("attachment_path");
				forwardType = rowDetails.getAsInteger("attachment_type");
			
				// Forward: the row's body and attachment go into the forward fields, the composer
				// and recipient are reset, and the text and attachment are refilled so the user
				// can choose new recipients.
				resetComposer(true);
				EditText txtMessage = findViewById(R.id.editTextMessage);
				txtMessage.setText(forwardBody);
				recipient = "";
				AutoCompleteTextView txtRecipient =  findViewById(R.id.autoCompleteTextViewRecipient);
				txtRecipient.setText(recipient);
				
				attachmentPath = forwardPath;
				attachmentType = forwardType;
			
				clearRecipient();
				updateAttachmentView();
				refreshInviteState();
				
				txtRecipient.requestFocus();
			
			}
			break;	
			case 4: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				// The row id is read as an int and widened to long. The listener deletes the row
				// only when the user confirms.
				final long rowID = rowDetails.getAsInteger("rowid").intValue();
				
				new AlertDialog.Builder(this)
			    .setTitle(instance.getResources().getString(R.string.are_you_sure))
			    .setMessage(instance.getResources().getString(R.string.deleting_message))
			    .setPositiveButton(instance.getResources().getString(R.string.yes), new ManyDeleteMessageListener(this, rowID))
			    .setNegativeButton(instance.getResources().getString(R.string.no), new NoOpDialogListener(this)).show();
				
			}
			break;
			case 5: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				rowDetails.getAsInteger("rowid").intValue();
				String textBody = rowDetails.getAsString("msg");
				
				// This is the legacy text ClipboardManager, whose setText replaces whatever is on
				// the clipboard.
				ClipboardManager texto = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				texto.setText(textBody);
				Toast.makeText(this, R.string.message_copied_to_clipboard, Toast.LENGTH_LONG).show();
				
			}
			break;
			case 6: {
				
				Toast.makeText(this, "Todo: View message details", Toast.LENGTH_LONG).show(); 
				
			}
			break;
			
			case 7: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				rowDetails.getAsInteger("rowid").intValue();
				String textBody = rowDetails.getAsString("msg");
				
		 		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		 		shareIntent.setType("text/plain");
		 		shareIntent.putExtra(Intent.EXTRA_TEXT, textBody);
		 		
		 		startActivity(Intent.createChooser(shareIntent, "Share message text using"));
		 				
			}
			break;
			case 8: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				rowDetails.getAsInteger("rowid").intValue();
				String attachmentPath = rowDetails.getAsString("attachment_path");
				
				rowDetails.getAsInteger("attachment_type").intValue();
				
				Intent mediaIntent = new Intent(Intent.ACTION_SEND);
				
				// The MIME type for the share chooser comes from the file extension of the stored
				// path.
				File sourceFile = new File(attachmentPath);
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(sourceFile).toString());
		        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				mediaIntent.setType(type);
				
				mediaIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
				
				startActivity(Intent.createChooser(mediaIntent, "Share attachment using"));
				
			}
			break;
						
			// Resends a row to the current recipient. A new row with status 1 is inserted, and
			// ResendTask sends it 200 ms later; nothing is stored or sent while a call is active.
			// The send button is disabled before that check.
			case 88: {
				
				ContentValues rowDetails =
						(ContentValues) listView.getAdapter().getView(position, listView,
								listView).getTag();
				
				String textBody = rowDetails.getAsString("msg");
				
				EditText txtMessage = findViewById(R.id.editTextMessage);
				txtMessage.setText(textBody);
				
				String attachmentTypeString = rowDetails.getAsString("attachment_type");
				
				try {
					attachmentType = Integer.parseInt(attachmentTypeString);
				} catch(Exception e) {}
				
				attachmentPath = rowDetails.getAsString("attachment_path");
				
				updateAttachmentView();
				
				EditText txtMessage2 = findViewById(R.id.editTextMessage);
			  	AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
				TextView textViewRecipient = findViewById(R.id.textViewRecipient);
				
				String message = txtMessage2.getText().toString();
				
				NativeService.loadRealmDn(this);
				
				if(txtMessage2.isEnabled() == true) {

					// When recipientName is empty, the name and number are taken from the visible
					// label and box. An empty box ends the action without a message.
					if(recipientName == null || recipientName.trim().length() == 0) {
						recipientName = textViewRecipient.getText().toString();
						
						recipient = txtRecipient.getText().toString();
						if(recipient.length() == 0) {
							break;
						}
					}
					
					if((message == null || message.length() == 0) && attachmentPath == null) {
						Toast.makeText(this, R.string.Nothing_to_send, Toast.LENGTH_SHORT).show();
						break;
					}
					
					if(recipientName == null) {
						Toast.makeText(this, R.string.Recipient_missing_Select_or_create_one, Toast.LENGTH_SHORT).show();
						break;
					}
					
					if(recipient == null) {
						Toast.makeText(this, R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number, Toast.LENGTH_SHORT).show();
						break;
					}
					
					ImageButton btnSend = findViewById(R.id.btnSend);
					btnSend.setEnabled(false);
					btnSend.setBackgroundResource(R.drawable.new_send_disabled);
					
					final String finalAttachmentPath = attachmentPath;
					final int finalAttachmentType = attachmentType;
					
					if(NativeService.callActive == false) {
												
						String messageUuid = UUID.randomUUID().toString();
						long rowId;
						
						try {			
							
							Time time = new Time();
					 		time.setToNow();
					        
					        MessageStore store = new MessageStore( HoudiniMmsManyActivity.instance);
					        
					        CharSequence tstamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date());
					        
					        // The number is normalized before the row is stored, so stored rows
					        // use one number form.
					        recipient = ContactResolver.normalizeNumber(this, recipient);
			
							rowId =
									store.insertMessageBasic(null, recipient, recipient,"", tstamp.toString(),
											message, finalAttachmentPath, finalAttachmentType, 1, false, messageUuid,"",false);
							
							//Update the inviteMode flag
							refreshInviteState();
			        	
						} catch(Exception e) {
							Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
							break;
						}
						
						//Send after a 200 ms delay
						new Handler().postDelayed(new ResendTask(this, rowId, message, finalAttachmentPath, finalAttachmentType), 200L);
							
					}
					
				}
				
			}
			break;			
			case 22: {
				
				ContentValues rowDetails =
					(ContentValues) listView.getAdapter().getView(position, listView,
							listView).getTag();
				
				String attachmentPath = rowDetails.getAsString("attachment_path");
				String message =  rowDetails.getAsString("msg");

				// The type defaults to 0 when the row has none or it does not parse. sendAndStore
				// then sends to the static recipient, not the row's number.
				int attachmentType = 0;
				try { 
					 attachmentType = Integer.parseInt(rowDetails.getAsString("attachment_type"));
				} catch(Exception e){} 
				
				sendAndStore(message, attachmentPath, attachmentType);
				Toast.makeText(this, R.string.Re_sending_message, Toast.LENGTH_SHORT).show();
				
			}
			break;
			
			default:
				break;
			}
			
		}
		break;
		
		}
		
		return true;
				
	}
	
	/**
	 * Reads the "InviteBuddy" extra, which must equal "InviteBuddy" exactly, and posts
	 * InviteStateUpdater to the UI thread. That makes the method callable from worker threads; any
	 * exception while posting is ignored.
	 */
	public final void refreshInviteState() {
		
		Bundle extras = getIntent().getExtras();
		String strInviteBuddy = extras != null ? extras.getString("InviteBuddy") : null;
		boolean fromInviteBuddy = strInviteBuddy != null && strInviteBuddy.contentEquals("InviteBuddy");
		
		try {
			runOnUiThread(new InviteStateUpdater(this, this, fromInviteBuddy));
		} catch(Exception e) {
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {	
		
		active = false;
	  		
		super.onPause();

	}
	/**
	 * Cancelled, purged and dropped in onDestroy.
	 */
	private Timer cleanupTimer = new Timer();
	
	
	///Menu options below
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the option items. The smileys item is removed under the same condition that
		// changes the smiley button image.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.many_mainmenu, menu);
		
		if(NativeService.sendMethod == 0 || NativeService.serviceEnabled == true) {
			menu.removeItem(R.id.itemSmileys);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	   	// The item checks are separate ifs rather than else-ifs; since an item has one id, at most
	   	// one branch runs.
	   	if (item.getItemId() == R.id.itemCompose) {
			
	   		resetComposer(true);
	   		pickContact();
	   	}
	   	
		//Search
	   	if (item.getItemId() == R.id.itemSearch) {
			
	   		final EditText edittext = new EditText(getApplicationContext());

	   		new AlertDialog.Builder(instance)
	   		    .setTitle(instance.getResources().getString(R.string.search))
	   		    .setView(edittext)
	   		    .setPositiveButton(instance.getResources().getString(R.string.search), 
	   		    		new NoOpDialogListener(this))
	   		    .setNegativeButton("Ignore", new NoOpDialogListener(this)).show();
			
	   	}
	   	
	   	if (item.getItemId() == R.id.itemNewContact) {
	   		
	   		// Opens the system contact editor for a new contact. Its result, request 7, loads the
	   		// saved contact as a recipient.
	   		Intent intent = new Intent("android.intent.action.INSERT");
	   		intent.setType("vnd.android.cursor.dir/contact");
	   		intent.putExtra("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", false);
	   		intent.putExtra("com.android.contacts.action.FORCE_CREATE", false);
	   		startActivityForResult(intent, 7);
	   	}
	   			
	   //Preferences
	   	if (item.getItemId() == R.id.itemPreferences) {

	   		// Request 5 returns here. onActivityResult rebuilds the views and provisions or
	   		// validates the account.
	   		prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			Intent intent = new Intent(this, Preferences.class);
			intent.putExtra("Value1", "Jordan wuz here");
			intent.putExtra("Value2", "He's gone, now");
			prefs.edit().commit();
			startActivityForResult(intent, 5);
			
	   	}	   	
 		
		if (item.getItemId() == R.id.itemDeleteAll) {
			 
				// The delete-all listener runs only after the user confirms.
				new AlertDialog.Builder(this)
			    .setTitle(instance.getResources().getString(R.string.are_you_sure))
			    .setMessage(instance.getResources().getString(R.string.deleting_all_messages))
			    .setPositiveButton(instance.getResources().getString(R.string.yes), new DeleteAllListener(this))
			    .setNegativeButton(instance.getResources().getString(R.string.no), new NoOpDialogListener(this)).show();
	
	    }
		
	   	if (item.getItemId() == R.id.itemEmailAll) {
			 
				try {
					new AlertDialog.Builder(this)
				    .setTitle(instance.getResources().getString(R.string.email_with_attachments))
				    .setMessage(instance.getResources().getString(R.string.how_to_proceed))
				    .setPositiveButton(instance.getResources().getString(R.string.include_attachments), new EmailThreadClickListener(this, true))
				    .setNeutralButton(instance.getResources().getString(R.string.without_attachments), new EmailThreadClickListener(this, false))
				   	.setNegativeButton(instance.getResources().getString(R.string.cancel), new NoOpDialogListener(this)).show();
			
				} catch(Exception e) {}
		
	   	}
		
	    if (item.getItemId() == R.id.itemInbox) {
	    	super.finish();
	    }
	    	    
	    if (item.getItemId() == R.id.itemCallSip) {

        	// Starts a SIP call activity in a separate package by explicit component. If the
        	// package is missing, the start throws and an install prompt is shown instead.
        	String number = HoudiniMmsManyActivity.recipient;
				   	
        	if(HoudiniMmsManyActivity.instance != null && number != null && number.trim().length() != 0) {
        		
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.eldetor.sip","com.eldetor.sip.HoudiniSipActivity"));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				i.putExtra("recipient", number.trim());
				i.putExtra("from_mms", true);

				try {
					instance.startActivityForResult(i, 10);
				}
				
				catch(Exception e) {
					
				       new AlertDialog.Builder(instance)
				       .setTitle("HoudiniChat")
				       .setMessage("Would you like to install HoudiniVoIP application?")
				       .setPositiveButton("Yes", new InstallVoipListener()) 
				       .setNegativeButton("No", new NoOpDialogListener(instance)).show();
					
				}
	    	
	    	}

        }
  
		return true;
	}
	
	//refresh this
	public static void postDelayedReset(){
	    // new Handler() binds to the calling thread's looper, so this must be called on a thread
	    // with a looper; the list refresh runs there 100 ms later.
	    new Handler().postDelayed(new ListRefreshTask(), 100L);
	}
	
	/**
	 * Starts a ContactResolver on a new thread with the sender number, target and the static
	 * recipient. It returns true once the thread starts, whatever the outcome of the send.
	 */
	static Boolean sendStored(HoudiniMmsManyActivity activity, String target, String body,
			String path, int type, long rowId, String messageUuid) {
		
		String senderNumber = NativeService.loadRealmDn(activity);
		ContactResolver sender = new ContactResolver(activity, handler, senderNumber, target, "", body, path,
				type, recipient, rowId, messageUuid);
		new Thread(sender).start();
		
		return true;
	}
	
	@Override
	public void onClick(View view) {
		
		// Dispatches by view id. btnSend falls through into btnInviteAll, so both end in
		// sendMessages.
		switch(view.getId()) {
		    case R.id.backImageView: {
		    	super.onBackPressed();
		    }
		    break;
			case R.id.contactImageView: {
				pickContact();
			}
			break;
			case R.id.btnAddContact: {
				addRecipient(true);
				refreshInviteState();
			}
			break;
			case R.id.textViewMessageInfo: {

				// An emoji layout height of 0 means the emoji panel is closed. Only then is the
				// soft keyboard shown, so tapping the text does not cover an open panel.
				if (findViewById(R.id.emojilayout).getHeight() == 0) {
					EditText msgEdit = findViewById(R.id.editTextMessage);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgEdit, 0);
					msgEdit.requestFocus();
				}

			}
			break;
			case R.id.editTextMessage: {
				
				if (findViewById(R.id.emojilayout).getHeight() == 0) {
					EditText msgEdit = findViewById(R.id.editTextMessage);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgEdit, 0);
					msgEdit.requestFocus();
				}
			}
			break;
			
			case R.id.btnAttach: {
				openContextMenu(view);
			}
			break;
			
		case R.id.btnRecipient:
			pickContact();
			break;
			
		case R.id.btnSwitchP2tKeypad: {

			// Reads HoudiniMmsActivity's static prefs, not this class's. When "sendbytouch" is on,
			// a tap does nothing here and the touch listener handles the button.
			boolean sendonswipe = HoudiniMmsActivity.prefs.getBoolean("sendbytouch", false);
			if(sendonswipe == false) {
			
				ImageButton btnSwitch = findViewById(R.id.btnSwitchP2tKeypad);
				ImageButton btnAttachB = findViewById(R.id.btnAttach);
				
				ImageView btnSmiley = findViewById(R.id.btnSmiley);
				
				Button btnP2T = findViewById(R.id.btnP2T);
				
				EditText message = findViewById(R.id.editTextMessage);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				
				// Mode 0 is the keyboard and mode 1 is push-to-talk. Each branch swaps the button
				// image, shows or hides the message box, smiley and attach button, and stores the
				// new mode.
				if(inputMode == 0) {
		
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					btnSwitch.setBackgroundResource(R.drawable.icon_key);
					
					btnP2T.setVisibility(View.VISIBLE);
					btnAttachB.setVisibility(View.GONE);
					
					message.setVisibility(View.INVISIBLE);
					btnSmiley.setVisibility(View.INVISIBLE);
					
					inputMode = 1;
					
				} else {
					
					message.setVisibility(View.VISIBLE);
					imm.showSoftInput(message, 0);
			        message.requestFocus();
				
					btnSwitch.setBackgroundResource(R.drawable.mic_small);	
					
					btnP2T.setVisibility(View.GONE);
					btnSmiley.setVisibility(View.VISIBLE);
					btnAttachB.setVisibility(View.VISIBLE);
					
					inputMode = 0;
					
				}
			
			}
				
		}
			break;
			
		case R.id.btnSend: {
		
			final ImageButton btnSendGlow = findViewById(R.id.btnSend);
			btnSendGlow.setBackgroundResource(R.drawable.new_send_glow);	
			// The glow image is reset after 800 ms by SendGlowResetTask.
			new Handler().postDelayed(new SendGlowResetTask(this, btnSendGlow), 800L);
			
		}
		// falls through to send the message
		case R.id.btnInviteAll:
			
			sendMessages();
			
			break;	
		
		case R.id.imageViewAttachment:{
		
			openAttachment(attachmentPath);
			
		}
		
		break;	
		
		
		case R.id.btnManyClear: {
			
			//Clear all attachments
		    clearComposer();
			
		}
		
		break;
		
		case R.id.btnSmiley:
			// When the panel is open, the keyboard is shown 100 ms later, after toggleEmojiPanel
			// below has started closing the panel.
			if (isEmojiPanelShown()) {
				Log.i("emoji","switchEmojiToSoftKeyboard");
				EditText msgEdit = this.messageEdit;
				new Handler().postDelayed(new ShowKeyboardTask(this,msgEdit), 100L);
			}
			toggleEmojiPanel();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Static bridge that lets helper classes call the private addRecipient.
	 */
	static boolean addRecipientFor(HoudiniMmsManyActivity activity, Boolean checkAddressBook) {
		return activity.addRecipient(checkAddressBook);
	}

	/**
	 * Resolves the typed recipient, checks that it is a number and stores it as a "many" contact
	 * entry. It returns true only when the entry was stored; numbers sent to PhoneNumberActivity
	 * return false and are not stored here.
	 */
	private boolean addRecipient(Boolean checkAddressBook) {
		
		boolean result = false;
		
		resolveRecipient(true);

		// At least one digit is required, so "abc" returns false at once.
		if(recipient != null && recipient.replaceAll("[^0-9]", "").trim().length() != 0) {
			
			//Verify that it is a number at all
			try {
				// parseDouble rejects letters and inner dashes, so "12a4" returns false while
				// "+123" passes.
				Double.parseDouble(recipient);
			}
			catch(Exception e) {
				return result;
			}
	  
			if(checkAddressBook) {
				// The length counts every character. Lengths 8 to 10 open PhoneNumberActivity
				// (request 17) and return without storing; for example, "12345678" opens it, while
				// an 11-character number is stored directly.
				int digitCount = recipient.length();

				if(digitCount >= 8 && digitCount < 11) {
				
					Intent intent = new Intent(getApplicationContext(), PhoneNumberActivity.class);
					Bundle b = new Bundle();
					b.putString("m11dRecipientPhone", recipient);
					b.putString("m11dRecipientName", recipientName);
					
					intent.putExtras(b);
					
					try {
						startActivityForResult(intent, 17);
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					
					clearAttachmentView();
					
					return result;
					
				}
			}
			
			new MessageStore( HoudiniMmsManyActivity.instance);
			MessageStore.addContactEntry(recipient, "many", "",recipientName,"");				
		
			// The recipient box is cleared and refocused so the next number can be typed straight
			// away.
			clearRecipient();
			
			AutoCompleteTextView autoCompleteTextViewRecipient =  ((AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient));				
			autoCompleteTextViewRecipient.requestFocus();
		
			result = true;
				
		}
		return result;
	}

	/**
	 * With at most one attachment, the path is opened in a viewer chosen by its extension. With
	 * several, AttachmentListActivity shows the list, and its edited version comes back as request
	 * 24.
	 */
	private void openAttachment(String path) {
		
		if(attachments == null || attachments.size() <= 1) {
			
			if (path != null) {
				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File pictureFile = new File(path);
				    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(pictureFile).toString());
				    
				    // When MimeTypeMap finds no extension, the text after the last dot is used;
				    // for example, ".../My Note.vlo" gives "vlo". A trailing dot leaves it unset.
				    if(extension == null || extension.length() == 0) {
				    	String filePathString = Uri.fromFile(pictureFile).toString();
				        int lastDotPos = filePathString.lastIndexOf(".");
				        if (0 <= lastDotPos && lastDotPos < filePathString.length() - 1) {
				            extension = filePathString.substring(lastDotPos+1).trim();
				        }      	
				    }
				    
				    // A .vlo file holds the link text written by saveLocation, and that text
				    // becomes the intent's data URI.
				    if(extension.equals("vlo")) {
				    	
						//Read vlo file text
						int ch;
						StringBuffer strContent =
								new StringBuffer("");
						FileInputStream fis = new FileInputStream(pictureFile);
						// Each byte becomes one char, so only single-byte text comes back
						// unchanged.
						while ((ch= fis.read()) != -1) {
							strContent.append((char) ch); 
						}
						fis.close();
						
						intent.setData(Uri.parse(strContent.toString()));
				    	
				    } else {
				   
				        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				        intent.setDataAndType(Uri.fromFile(pictureFile), type);
				        
				    }
				    
				    startActivity(intent);
					
				} catch(Exception e) {
					
					Toast.makeText(this, R.string.system_unable_to_view_attachment, Toast.LENGTH_LONG).show();
				}
			}
			
		} else {
				
			Intent intent2 = new Intent(instance, AttachmentListActivity.class);
			intent2.putExtra("attachments", attachments);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
	        startActivityForResult(intent2, 24);
	        
		}
			
	}

	public final void clearComposer() {
		// Posted through the static instance's runOnUiThread, so it can be called from any thread
		// but always acts on the newest composer.
		instance.runOnUiThread(new ClearComposerTask(this));
	}

	public final void clearAttachmentView() {
		instance.runOnUiThread(new ClearAttachmentTask(this));
	}
	
	/**
	 * clearRecipient runs unconditionally. The flag only decides whether the invite state is
	 * refreshed afterwards.
	 */
	private void resetComposer(boolean clearRecipient) {
		
		clearComposer();
		refreshPreview();
		clearRecipient();
		
		if(clearRecipient) {
			refreshInviteState();
		}
		
	}

	public final void refreshPreview() {
		instance.runOnUiThread(new RefreshPreviewTask(this));
	}
	
	/**
	 * The phone_v2 type makes the picker return a phone row, which request 1 reads for both name
	 * and number. The method always returns false.
	 */
	private boolean pickContact() {
	
		try {
			
			resultHandled = false;
	        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	        i.setType("vnd.android.cursor.dir/phone_v2");
	        startActivityForResult(i, 1); 

		}
	 
		catch (Exception e) {
			Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
		
		return false;
	}
	
	/**
	 * Requests 333, 5 and 6 are handled whatever the result code. Every other request needs
	 * RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Request 333 ends the activity unless its "result" extra equals "ok", ignoring case.
		if (requestCode == 333 && intent.getStringExtra("result").equalsIgnoreCase("ok") == false) {
			
			finish();
			
		} else if (requestCode ==  5) {

			// The message text is saved first because setupViews inflates fresh views; it is then
			// restored along with the recipient and attachment preview.
			EditText txtMessage = findViewById(R.id.editTextMessage);
			String messageCache = txtMessage.getText().toString();
			
			setupViews();
			refreshRecipient();
			EditText txtMessage2 = findViewById(R.id.editTextMessage);
			updateAttachmentView();
			AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
			
			txtRecipient.setText(recipient);
			
			if(messageCache != null) {
				txtMessage2.setText(messageCache);
			}
			
			if(recipient == null || recipient.length() == 0) {
				txtRecipient.requestFocus();
			} else {
				txtMessage2.requestFocus();
			}
			
			refreshInviteState();
			
			// Without "validate", the account is provisioned at once and the own number reloaded.
			// With it, ValidateAccountTask runs 200 ms later, after a toast asks the user to wait.
			boolean validate = false;
						
			if(intent != null) {
				validate = intent.getBooleanExtra("validate", false);
			}
			
			if(validate == false) {
			
				NativeService.provisionAccount(false,this);
				
				HoudiniMmsManyActivity.myNumber = NativeService.loadRealmDn(this);		
				
			} else {
				
				Handler handler = new Handler();
				
				Toast.makeText(instance, R.string.Validating_please_wait, Toast.LENGTH_LONG).show();
				handler.postDelayed(new ValidateAccountTask(this), 200L);
								
			}

		} else if(requestCode == 6) {
			
			// nothing to do for this request
			
		} else {
				
			if(resultCode != RESULT_OK) { 
				
				// A cancelled or failed result only marks itself handled.
				resultHandled = true;
				
			} else {
				
				switch(requestCode) {
				
				case 0:
					
					try {
						// Request 0 returns an option code in "returnKey1": -1 clears the
						// composer, 0 to 4 open the camera, gallery, video, audio and contact
						// pickers, and 5 saves the location link from "strLocationGoogleMaps".
						if(intent.hasExtra("returnKey1")){
							String resultOptionStr =  intent.getExtras().getString("returnKey1");
							if(resultOptionStr.trim().length() != 0) {
							
								int resultOption = Integer.parseInt(resultOptionStr);
									
								switch(resultOption) {
									case -1: {
										clearComposer();
									}
									break;
									case 0: {
										openCamera();
									}
									break;
									case 1: {
										openGallery();
									}
									break;
									case 2: {
										openVideoPicker();
									}
									break;
									case 3: {
										openAudioPicker();
									}
									break;
									case 4: {
										openContactPicker();
									}
									break;
									case 5: {
									
										if(intent.hasExtra("strLocationGoogleMaps")){
											
											String strLocationGoogleMaps = intent.getExtras().getString("strLocationGoogleMaps");	
											
											saveLocation(strLocationGoogleMaps);
											
										} 
										
									}
									break;
									default:
									break;
									
								}
								
							}
							
						}		

					}	
					
					catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}

				break;
				case 1:
					try {
						
						// The picked phone row is loaded and added as a recipient, then focus
						// moves to the message box.
						loadContactFromUri(intent.getData());
						((EditText) findViewById(R.id.editTextMessage)).requestFocus();
						
					}	
					
					catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
				
				break;
				case 2:
					try {
						
						// Every gallery path becomes an image attachment until the list is full.
						// The preview is redrawn once after the loop.
						String[] allPaths = intent.getStringArrayExtra("all_path");
						
						for (String strPath : allPaths) {
							
							attachmentPath = strPath;
							attachmentType = 0;
							
							Boolean result = addAttachmentToList();
							if(result == false) {
								break;
							}
							
						}
												
		        		updateAttachmentView();
		        		
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					
				break;
				case 3: {
					try {

							// The camera writes to the EXTRA_OUTPUT file chosen in openCamera, so
							// the result intent is not read and the stored cameraPath is used.
							attachmentPath = cameraPath;
							attachmentType = 0;
							updateAttachmentView();						
							
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					}
				break;	
				case 24: {
					
					try {
					
						// The edited list replaces the old one, and its last entry becomes the
						// single previewed attachment. For example, three entries show the third;
						// an empty list clears the attachment.
						attachments = intent.getParcelableArrayListExtra("attachments");

						if(attachments.size() > 0) {						
							attachmentPath = ((ContentValues) attachments.get(attachments.size() - 1)).getAsString("attachpath");
							attachmentType = ((ContentValues) attachments.get(attachments.size() - 1)).getAsInteger("attachtype");
						} else {
							attachmentPath = null;
							attachmentType = -1;
						}
						
		        		updateAttachmentView();
		        		
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					}
				
				break;
				case 4:
					try {
					
						// Video (request 4) and audio (request 9) picks are classified by
						// extension in the order audio, video, image, vcard. Unlike the share
						// path, "3gpp" alone is not treated as audio here, so "video/3gpp" becomes
						// video.
						attachmentPath = getPathFromUri(intent.getData());
						if (attachmentPath != null && 0 < attachmentPath.length()) {
							// Check mime type
							String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							if(type == null || type.length() <= 0) {
								attachmentType = -1;
								attachmentPath = null;
								Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
							} else if(type.indexOf("audio") != -1) attachmentType = 2;
							else if(type.indexOf("video") != -1) attachmentType = 1;
							else if(type.indexOf("image") != -1) attachmentType = 0;
							else if(type.indexOf("vcard") != -1) attachmentType = 4;
							else {
								attachmentType = -1;
								attachmentPath = null;
								Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
							}
						} else {
							attachmentType = -1;
							attachmentPath = null;
							Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
						}
		        		updateAttachmentView();
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
				break;
				case 7:
					try {
						
						loadContactFromUri(intent.getData());
			        
					}	
					
					catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					break;
					
				case 8:
					
					try {
						// An empty number reopens the contact picker. Otherwise the number becomes
						// the recipient, and its contact name, or "", is shown.
						String numberForCall = intent.getStringExtra("recipient");
						if(numberForCall.equalsIgnoreCase("") == true) {
							pickContact();
							break;
						}
						
						AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
					 	txtRecipient.setText(numberForCall);
					 	recipient = numberForCall;
					 						 								 	
					 	recipient = AppUtils.stripPhoneFormatting(numberForCall);
					 	lastValidNumber = recipient;
					 	
					 	recipientName = lookupContactName(this,recipient);
						if(recipientName == null) {
							recipientName = "";
						}
						
						updateRecipientViews(false);
						
				   	 	refreshInviteState();
						
					}
					
					catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					
					break;
					
				case 9:
					try {
										
						attachmentPath = getPathFromUri(intent.getData());
						if (attachmentPath != null && 0 < attachmentPath.length()) {
							// Check mime type
							String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
							String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							if(type == null || type.length() <= 0) {
								attachmentType = -1;
								attachmentPath = null;
								Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
							} else if(type.indexOf("audio") != -1) attachmentType = 2;
							else if(type.indexOf("video") != -1) attachmentType = 1;
							else if(type.indexOf("image") != -1) attachmentType = 0;
							else if(type.indexOf("vcard") != -1) attachmentType = 4;
							else {
								attachmentType = -1;
								attachmentPath = null;
								Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
							}
						} else {
							attachmentType = -1;
							attachmentPath = null;
							Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();
						}
						
						updateAttachmentView();
						
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					
				break;
				case 11:
					try {

						// Copies FILE_PATH to RESULT_PATH in 1 KB chunks. An IOException shows a
						// toast, is logged and ends the case; on success the toast names the
						// destination.
						String fileLoc = intent.getStringExtra("RESULT_PATH");
						String filePathString = intent.getStringExtra("FILE_PATH");
						
						try {

							try (FileInputStream fromfile = new FileInputStream(filePathString);
									FileOutputStream tofile = new FileOutputStream(fileLoc)) {

							byte[] buffer = new byte[1024];
							int count = 0;
							while ((count = fromfile.read(buffer)) != -1){
								tofile.write(buffer, 0, count);
							}
							fromfile.close();
							tofile.close();
							}
							
						} catch(IOException e) {
							
							Toast.makeText(this, R.string.failed_to_save_the_attachment, Toast.LENGTH_LONG).show();
							Crittercism.logHandledException(e);
							
							break;
						}

						String message = getResources().getString(R.string.attachment_saved_to);
						message = message + fileLoc;
						
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
				
				break;
				case 13:
					try {		
						if(intent.hasExtra("key")){
							int key = intent.getExtras().getInt("key");
							
							EditText txtMessage = findViewById(R.id.editTextMessage);
							String fullMessage = txtMessage.getText().toString();
	
							// Example: text "hi" with cursorPosition 2 and a one-char emoji. "hi"
							// does not end in a space, so it becomes "hi ", the cursor moves by
							// 1+2 to 5, and the text becomes "hi " + emoji + " ", whose length is
							// 5.
							char[] value = Character.toChars(key);
							String emoji = new String(value);
							String beforeMessage = fullMessage.substring(0, cursorPosition);
							String afterMessage = fullMessage.substring(cursorPosition);
							
							//Keep the emoji separated from the previous word
							if(beforeMessage.length() > 0) {
								String space = beforeMessage.substring(beforeMessage.length() - 1, beforeMessage.length());
								if(space.equals("\n") || space.equals(" "))
									cursorPosition += emoji.length()+1;
								else {
									beforeMessage = beforeMessage + " ";
									cursorPosition += emoji.length()+2;
								}
							} else
								cursorPosition += emoji.length()+1;
							
							fullMessage = beforeMessage 
										+ emoji + " " + afterMessage;
							
							txtMessage.setText(AppUtils.applyEmoji(this, fullMessage));
							
							// The cursor is restored 100 ms later, after the new text has been
							// set.
							new Handler().postDelayed(new CursorPositionTask(this), 100L);
						}
							
					} catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
				break;
				
				case 15:
					try {
						
			        	Uri phoneUri = intent.getData();
						resultHandled = true;

						Cursor phones = managedQuery(phoneUri, null, null, null, null);
						
						if (phones.moveToFirst()) {
							phones.getString(phones.getColumnIndexOrThrow("display_name"));
	
					        int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					
					        // Every non-digit is removed; for example, "+1 (555) 0100" becomes
					        // "15550100". The number then goes into the box, and the saved forward
					        // body and attachment are sent to it through sendAndStore.
					        String phoneNumber = phones.getString(phoneIdx).replaceAll("[^0-9]", "");
					        recipient = phoneNumber;
							recipient = AppUtils.stripPhoneFormatting(phoneNumber);
							lastValidNumber = phoneNumber;
							
							if(phoneNumber == null) {
								Toast.makeText(this, R.string.has_no_mobile_phone, Toast.LENGTH_LONG).show();
							}
						}
						
						NativeService.loadRealmDn(this);
						
						AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
						txtRecipient.setText(recipient);
						
						sendAndStore(forwardBody, forwardPath, forwardType);
						
						Toast.makeText(this, R.string.message_being_forwarded, Toast.LENGTH_LONG).show();
						
					}	 
					catch(Exception e) {
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
								 
					break;
					
					case 17:
						try {
							
							// A non-empty name renames the current recipient's thread, and the box
							// then shows the name.
							String name = intent.getStringExtra("returnKey1");
							
							if(name.equals("") == false) {
						
								String recipientStrip =  recipient;
	
								//Rename the thread of this recipient
								new MessageStore(instance);
								MessageStore.renameThread(recipientStrip, name);
								
								//Updates recipient
								AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
								txtRecipient.setText(name);

							}
							
						}
						
						catch (Exception e) {
							Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
						}
						
						break;
				
					case 18:
						try {
							
							// The picked contact is saved as a .vcf file and, on success, becomes
							// a type 4 attachment.
							String resultPath = saveVcardFromUri(intent.getData());
							
							if(resultPath != null) {
								
								attachmentPath = resultPath;
								attachmentType = 4;
								updateAttachmentView();
															
							}
							
						}
						
						catch (Exception e) {
							Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
						}
					
					break;		
					
					default:
					break;

				}
				
			}
			
		}
		
	}

	/**
	 * Writes the contact's vCard to a file named after its display name, with every character that
	 * is not a letter or digit replaced by "_"; for example, "Ann Lee" gives "Ann_Lee.vcf". It
	 * returns the file path, or null when the contact has no lookup key or writing fails.
	 */
	private String saveVcardFromUri(Uri contactData) {
		
		String strVcfFileName = null;

        Cursor c = managedQuery(contactData, null, null, null, null);
        if (c.moveToFirst()) {
        	
        	String lookupKey = 
      				c.getString (c.getColumnIndex (ContactsContract.Contacts.LOOKUP_KEY));
        		
        	String strName = 
      				c.getString (c.getColumnIndexOrThrow (ContactsContract.Contacts.DISPLAY_NAME)).replaceAll("[^0-9a-zA-Z]", "_");
        	
        	if(lookupKey != null) {
         		
            	Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            	
        		String outputVcfFile = AppUtils.getSentOtherDirectory() + File.separator + strName + ".vcf";
        		
        		FileOutputStream mFileOutputStream = null;
        		AssetFileDescriptor fd = null;
        		FileInputStream fis = null;
        		try {
        			mFileOutputStream = new FileOutputStream (outputVcfFile, false);
	           	
	           		fd = HoudiniApplication.getResolver().openAssetFileDescriptor(uri, "r");
	           		
	        		fis = fd.createInputStream();

	        		// The bytes are decoded and encoded again with the platform default charset
	        		// before being written out.
	        		byte[] buf = AppUtils.readFully(fis);
	        		
	        		String vcardstring = new String (buf);
	        		mFileOutputStream.write (vcardstring.getBytes());
	        		
	        		mFileOutputStream.close();
	           
	        		strVcfFileName = outputVcfFile;
	           
	           	} catch (FileNotFoundException e) {
	           		Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
	           	} catch (IOException ioe1) {
	           		Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
	           	} 
           
	           	catch (Exception e) {
	           		Toast.makeText(this, R.string.unable_to_share_contact, Toast.LENGTH_LONG).show();
	           	} finally {
	           		try {
	           			if(fis != null) fis.close();
	           		} catch(IOException e) {}
	           		try {
	           			if(fd != null) fd.close();
	           		} catch(IOException e) {}
	           		try {
	           			if(mFileOutputStream != null) mFileOutputStream.close();
	           		} catch(IOException e) {}
	           	}
        	} 
         }
        
        return strVcfFileName;
		
	}

	/**
	 * Stores one row for a single number (status 6, flag true), marks it read, then starts
	 * ManySendMessageThread for it. If storing fails, it returns before any thread starts, so no
	 * send happens without a row.
	 */
	final void sendToRecipient(String numberForCall, String strBody, String attachmentPath, int attachmentType, Boolean rapidFire) {
		
		String messageUuid = UUID.randomUUID().toString();
		
		long rowId;
		try {			
			
			Time time = new Time();
	 		time.setToNow();
	        
	        MessageStore store = new MessageStore( HoudiniMmsManyActivity.instance);
	        
	        CharSequence tstamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date());
	        
	        // Thread ids for this number are normalized before the new row is inserted.
	        MessageStore.normalizeThreadIds(numberForCall);
	        
			rowId =
					store.insertMessageBasic(null, numberForCall, numberForCall,"", tstamp.toString(),
							strBody, attachmentPath, attachmentType, 6, true, messageUuid,"",false);
			store.markRead(rowId);

			// Example: with lastRecipient null, sending to "A" stores "A". A later send to "A"
			// refreshes the invite state, while a send to "B" changes nothing.
			if(numberForCall.equalsIgnoreCase(lastRecipient) == false)
			{
				if(lastRecipient == null) {
					lastRecipient = numberForCall;
				}
				
			} else {
				
				refreshInviteState();
			
			}
		
		} catch(Exception e) {
			Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
			return;
		}
        
        //Send SMS
        new ManySendMessageThread(this, numberForCall,
        		rowId, strBody, attachmentPath, attachmentType,
        		messageUuid, rapidFire).start();
		
	}

	/**
	 * Stores a row for the static recipient (status 1), normalizing it first, then sends it 200 ms
	 * later through DelayedSendTask. If storing fails, a toast is shown and nothing is sent.
	 */
	private void sendAndStore(String strBody, String attachmentPath, int attachmentType) {
		
		String messageUuid = UUID.randomUUID().toString();
		
		long rowId;
		try {			
			
			Time time = new Time();
	 		time.setToNow();
	        
	        MessageStore store = new MessageStore( HoudiniMmsManyActivity.instance);
	        
	        CharSequence tstamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date());
	        
	        recipient = ContactResolver.normalizeNumber(this, recipient);
	        
			rowId =
					store.insertMessageBasic(null, recipient, recipient,"", tstamp.toString(),
							strBody, attachmentPath, attachmentType, 1, false, messageUuid,"",false);
			
			//Update the inviteMode flag
			refreshInviteState();

		} catch(Exception e) {
			Toast.makeText(this, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();
			return;
		}
        
        //Send after a 200 ms delay
		new Handler().postDelayed(new DelayedSendTask(this, rowId, strBody, attachmentPath, attachmentType, messageUuid), 200L);
		
	}

	/**
	 * Returns "" for an empty number, the number itself when nothing matches or the lookup fails,
	 * or the matching contact's display name. A row whose stripped number equals rawNumber exactly
	 * wins; otherwise the name comes from the last row with a non-empty number.
	 */
	private static String lookupContactName(Context context,String rawNumber) {
		
		String contactName = null;
		
		AppUtils.releaseSipResources();
		
		// An empty number returns before any query, so callers get "" rather than the number.
		if(rawNumber.length() == 0) {
			return "";
		}
		
		AppUtils.releaseSipResources();
		
		Uri uri;
		
		try {
		
			AppUtils.releaseSipResources();
			uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		              Uri.encode(rawNumber));
			
		} catch(Exception e) {
			
			AppUtils.releaseSipResources();
			
			return rawNumber;
			
		}
	 
		Cursor cursor = null;
		
		try {
			if(context == null) {
				AppUtils.releaseSipResources();
				return rawNumber;
			}
				
			AppUtils.releaseSipResources();
			
			ContentResolver contentResolver = HoudiniApplication.getResolver();
			
			AppUtils.releaseSipResources();
			
			//Include the number so that it can be matched
			cursor =
					contentResolver.query(uri, new String[] {
						"_id", "display_name", "_id", "number" }, null, null, null);
			// Several rows can share a filtered number, so every row is checked and the loop stops
			// at the first exact match.
			if (cursor != null && cursor.getCount()>0) {
				 
				//Several contacts may be returned, prefer the one whose number matches exactly
				while (cursor.moveToNext()) {
			   
					String number = AppUtils.stripPhoneFormatting(cursor.getString(cursor.getColumnIndex("number")));
					if(number != null)
					{
						if(number.equals(rawNumber)) {
							contactName =
									cursor.getString(cursor.getColumnIndex("display_name"));
							break;
						} else if(number.length() > "".length()) {
							contactName =
									cursor.getString(cursor.getColumnIndex("display_name"));
						}
					}
			 
				}
				
			}
			
		} catch (Exception e) {

			AppUtils.releaseSipResources();
				
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}		
		}
		
		if(contactName != null) {
			return contactName;
		}
		
		return rawNumber;
	}
	
	/**
	 * Reads the display name and the phone number column from the picked row. All non-digits are
	 * removed, so "+1 555-0100" becomes "15550100", and the number is then added through
	 * addRecipient. resultHandled is set even when the cursor is empty.
	 */
	private void loadContactFromUri(Uri contactData) {
		Cursor c = managedQuery(contactData, null, null, null, null);
		if (c.moveToFirst()) {
			String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			recipientName = name;
			recipient = c.getString(phoneIdx).replaceAll("[^0-9]", "");
			lastValidNumber = recipient;
			refreshRecipient();
			addRecipient(true);
			refreshInviteState();
		}
		resultHandled = true;
	}
	
	private void refreshRecipient() {
		// Always lets updateRecipientViews overwrite the box text.
		updateRecipientViews(true);
	}
	
	///Update recipient UI
	private void updateRecipientViews(Boolean setRecipient) {
		
		// Redraws the photo, name label and list title from the static fields. setRecipient
		// decides whether the recipient box text is overwritten too.
		AutoCompleteTextView txtRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView txtRecipientName = findViewById(R.id.textViewRecipient);
		TextView txtListTitle = findViewById(R.id.textViewListTitle);
		ImageView contactImageView = findViewById(R.id.contactImageView);
		
		if(recipient != null) {
			recipient = AppUtils.stripPhoneFormatting(recipient);
			lastValidNumber = recipient;
		}
	
		//Load photo
		Bitmap bitmap;

		// A known contact name uses the cached photo lookup; otherwise the uncached lookup runs.
		if(recipientName != null && recipientName.length() != 0 && recipientName.equalsIgnoreCase(recipient) == false) {
			bitmap = MessageStore.loadContactPhoto(recipient);
		} else {
			 bitmap =
					MessageStore.loadContactPhotoUncached(recipient);
		}
		
		if(bitmap != null)
		{
			contactImageView.setImageBitmap(bitmap);
		}
		else
		{
			try {
			
				// Without a photo, a known contact gets the generic contact icon. Otherwise the
				// search icon and a red hint are shown; decoding errors from running out of memory
				// are logged and ignored.
				if(recipientName != null && recipient.length() > 0 && recipientName.equalsIgnoreCase(recipient) == false) {
					contactImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
			                  R.drawable.client_white));
				
				} else {
			
					contactImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
				                  R.drawable.ic_action_search));
					
					txtRecipient.setHint(R.string.recipient_name_number);
					txtRecipient.setHintTextColor(Color.parseColor("#ff0000"));
					
				}
			} catch(OutOfMemoryError e) {
				Crittercism.logHandledException(e);		
			}
		}
		contactImageView.setVisibility(View.VISIBLE);
		
		//Set text to recipient if present
		if(recipientName == null || recipientName == "") {
			txtRecipientName.setText("");
			if(setRecipient) txtRecipient.setText("");
		} else {
			txtRecipientName.setText(recipientName);
			
			// When the name equals the number, the name label is hidden and the list title stays
			// invisible.
			if(recipientName.equalsIgnoreCase(recipient)) {
				txtRecipientName.setVisibility(View.GONE);
				txtListTitle.setVisibility(View.INVISIBLE);
			} else {
				txtRecipientName.setVisibility(View.VISIBLE);
				txtListTitle.setVisibility(View.GONE);
			}
			
			if(setRecipient) {
				if(recipient != null) {
					txtRecipient.setText(recipient);
				} else {
					txtRecipient.setText("");
				}
			}
		}
	
	}
	
	/**
	 * Redraws the attachment preview, info text and buttons from attachmentPath, attachmentType
	 * and attachments. There are three outcomes: a pending attachment, invite mode, or no
	 * attachment. Any exception shows a processing-error toast.
	 */
	final void updateAttachmentView() {
	
		try {
		
			Bundle extras = getIntent().getExtras();
			
			String strInviteBuddy = extras != null ? extras.getString("InviteBuddy") : null;
			
			// The "InviteBuddy" extra switches invite mode on. Nothing in this method switches it
			// off.
			if(strInviteBuddy != null && strInviteBuddy.contentEquals("InviteBuddy")) {
				inviteMode = true;
			}
			
			ImageView imageViewAttachment = findViewById(R.id.imageViewAttachment);
	        
	        ImageButton btnAttach = findViewById(R.id.btnAttach);
	        
			//Attachment info
			TextView txtAttachInfo = findViewById(R.id.textViewAttachInfo);
			
			//For swipe to send
			ImageButton btnSwitchP2tKeypad = findViewById(R.id.btnSwitchP2tKeypad);
								
	        if(attachmentPath != null && attachmentPath.trim().length() > 0) {
	        	
	        	//Check if it is a multiatach       	
	        	if(attachments != null && attachments.size() > 1) {
	        	
	        		imageViewAttachment.setImageResource(R.drawable.new_multiv8_icon);
	        		
	        		txtAttachInfo.setText(String.valueOf(attachments.size()) + getResources().getString(R.string.attachments));
	        		txtAttachInfo.setVisibility(View.VISIBLE);
	        		
	        		updateButtons();
	        		
	        	} else { //Single
	        			        	
		        	//Set image to attachment if present
			        long attachmentSize = 0;
			        
			        File file = new File(attachmentPath);
					// When the file is missing, the attachment is reset and reported as
					// unsupported, and the attach button follows the input mode.
					if(file.exists() ) {
				        
				        switch(attachmentType) {
				        
					        case 0: //Image
					        	
					        	try {
					        		
					        		// The image preview is compressed to JPEG at the
					        		// "image_compression" quality (default 75) only to measure the
					        		// size shown; the file itself is not changed.
					        		Bitmap bitmap = AppUtils.loadScaledBitmap(
									Uri.fromFile(file), attachmentPath, false);
					        		
					        		if(bitmap != null) {
					        		
						        		int quality = Integer.parseInt(prefs.getString("image_compression", "75"));
										
						                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
										byte[] jpegArray = bytes.toByteArray();
										
							        	//Makes our ImageView look at the bitmap object we created above
							            imageViewAttachment.setImageBitmap(bitmap);
							        	
							            attachmentSize = jpegArray.length;
					        		
					        		}
					        	
					        	} catch(Exception e) {}
					        	break;
					        	
					        case 1: //Video
					        	
					        	// A path containing "audionote", the prefix of files made by
					        	// startRecording, gets the microphone icon.
					        	if(attachmentPath.contains("audionote") == true) {					        	
					        		imageViewAttachment.setImageResource(R.drawable.mic);
					        	} else {
					        		imageViewAttachment.setImageResource(R.drawable.new_video);
					        	}
					        	
					        	attachmentSize = file.length();
					        	
					            break;
					            
					        case 2: { //Audio	        			
					        	if(attachmentPath.contains("voicemail.wav") == true) {
					        		imageViewAttachment.setImageResource(R.drawable.ic_perm_group_voicemail);
					        	} else if(attachmentPath.contains("audionote") == true) {					        	
					        		imageViewAttachment.setImageResource(R.drawable.mic);
					        	} else {
					        		imageViewAttachment.setImageResource(R.drawable.new_audio);
					        	}
					        	
					        	attachmentSize = file.length();
					        	
					            break;
					        }
					            
					        case 4: { //vCard
					        	
					        	imageViewAttachment.setImageResource(R.drawable.share_contact);
					        	
					        	attachmentSize = file.length();
					        	
					        	break;
					        }
					        
					        case 5: { //Location
					        	
					        	imageViewAttachment.setImageResource(R.drawable.position_map);
					        	
					        	attachmentSize = file.length();
					        	
					        	break;
					        }
					        
					        case 6: { //Walkie-talkie voice note
					        	imageViewAttachment.setImageResource(R.drawable.mic);
					        	attachmentSize = file.length();
					        	break;
					        }
					        
					        default:
					        	attachmentSize = 0;
					        	break;
					        
					     }
					        	        
						if(attachmentType == 4) {
				        	  txtAttachInfo.setText(AppUtils.readVcardField(attachmentPath));
				        } else if(attachmentType == 5) {
				        	  txtAttachInfo.setText(R.string.my_location);	
				        } else if(attachmentSize/1048576 <= 0) {
				        	long size = (attachmentSize/1024);
				        	txtAttachInfo.setText(size + "KB attachment");
				        } else  {
				        	long size = (attachmentSize/1048576);
				        	txtAttachInfo.setText(size + "MB attachment");
				        }
						
						txtAttachInfo.setVisibility(View.VISIBLE);
		        		
						updateButtons();

				    } else {
						attachmentType = -1;
				        attachmentPath = null;
				        
				        Toast.makeText(this, R.string.unsupported_type_of_attachment, Toast.LENGTH_LONG).show();	
				        
				        updateButtons();
				        
				        if(inputMode == 0) {
				        	btnAttach.setVisibility(View.VISIBLE);
				        } else {
				        	btnAttach.setVisibility(View.GONE);
				        }
				        
						txtAttachInfo.setVisibility(View.GONE);
						
				    }
					
	        	}
	        	
	        } else if(inviteMode == true) {
	        	
	        	CheckBox checkDoNotDisturb = findViewById(R.id.checkDoNotDisturb); 
	        	checkDoNotDisturb.setOnClickListener(new CheckboxClickListener(this));
				
				// Invite counter: below 2 hides the checkbox, exactly 2 shows it checked, and
				// above 2 shows it unchecked. The default is -1 when the preference is absent.
				Integer inviteBuddyCounterInt = PreferenceManager.getDefaultSharedPreferences(context).getInt("InviteBuddyCounter", -1); 
		        		
				ImageView imageviewBackground = findViewById(R.id.imageBackground);
				ImageButton btnSend = findViewById(R.id.btnSend);
				TextView textViewMessage = findViewById(R.id.textViewMessage);
		        EditText editTextMessage = findViewById(R.id.editTextMessage);
				ImageButton btnSmiley = findViewById(R.id.btnSmiley);
				TextView textViewTyping = findViewById(R.id.textViewTyping);
				TextView txtListTitle = findViewById(R.id.textViewListTitle);
				Button btnInviteAll = findViewById(R.id.btnInviteAll);
				CheckBox checkBox = findViewById(R.id.checkDoNotDisturb);
				
				if(inviteBuddyCounterInt < 2) {
					checkBox.setVisibility(View.GONE);
				} else if(inviteBuddyCounterInt == 2) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(true);
				} else {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(false);
				}
		
				txtAttachInfo.setVisibility(View.INVISIBLE);
				
				btnInviteAll.setVisibility(View.VISIBLE);
				
				// Invite mode hides the normal compose controls and shows the invite button and
				// suggestion text instead.
				btnAttach.setVisibility(View.INVISIBLE);
				imageviewBackground.setVisibility(View.INVISIBLE);
				btnSend.setVisibility(View.INVISIBLE);
				btnSwitchP2tKeypad.setVisibility(View.INVISIBLE);
				textViewMessage.setVisibility(View.INVISIBLE);
				editTextMessage.setVisibility(View.INVISIBLE);
				btnSmiley.setVisibility(View.INVISIBLE);
				textViewTyping.setVisibility(View.VISIBLE);
				
				txtListTitle.setVisibility(View.INVISIBLE);				
				textViewTyping.setText(instance.getResources().getString(R.string.invite_call_free_sugested) + "\n" + instance.getResources().getString(R.string.invite_call_free_more_less));

			    // The first of the two joined strings is highlighted in blue within the suggestion
			    // text.
			    String hl = instance.getResources().getString(R.string.invite_call_free_sugested);
				int color = Color.parseColor("#008cff");
				AppUtils.highlightMatches(textViewTyping, hl, color);
	      	
			} else {
		
				updateButtons();
				  
				if(inputMode == 0) {
		        	btnAttach.setVisibility(View.VISIBLE);
		        } else {
		        	btnAttach.setVisibility(View.GONE);
		        }
				
				txtAttachInfo.setVisibility(View.GONE);
		        
	        }
	        
		} catch(Exception e) { 
			Toast.makeText(this, R.string.An_error_occured_processing_attachment, Toast.LENGTH_LONG).show();
		}
	
	}
	
	/**
	 * Multiple pick through the custom gallery; the result returns as request 2 with an "all_path"
	 * array.
	 */
	final void openGallery() {
		Intent picIntent = new Intent(getBaseContext(), 
                CustomGalleryActivity.class);
          picIntent.setAction("luminous.ACTION_MULTIPLE_PICK");
          startActivityForResult(picIntent, 2);	
	}
	
	/**
	 * The audio pick returns as request 9, where it is classified by extension.
	 */
	final void openAudioPicker() {
		Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT); 
        audioIntent.setType("audio/*"); 
        startActivityForResult(audioIntent, 9); 
	}
	
	/**
	 * The video pick returns as request 4, where it is classified by extension.
	 */
	final void openVideoPicker() {
		Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT); 
        videoIntent.setType("video/*"); 
        startActivityForResult(videoIntent, 4);                                         
	}
	
	/**
	 * Path chosen by openCamera before the capture starts, and read back when request 3 returns.
	 */
	private String cameraPath = "";
	final void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String s  = (String) DateFormat.format("yyyyMMdd_kkmmss", new Date());
		// The file name is a timestamp to the second followed by "_houdinicamera.jpg". The same
		// name goes into EXTRA_OUTPUT, so the camera writes exactly where cameraPath points.
		cameraPath = AppUtils.getSentImagesDirectory() + "/" + s + "_houdinicamera.jpg";
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.getSentImagesDirectory(),
				s + "_houdinicamera.jpg")));
				
		// EXTRA_VIDEO_QUALITY 1 asks for high quality.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);                             
		startActivityForResult(intent, 3);
	}
	
	/**
	 * The contact pick returns as request 18, where the contact is turned into a vCard file.
	 */
	final void openContactPicker() {
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),18);
		} catch(Exception e) {
			Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Static bridge that lets helper classes call the private saveLocation.
	 */
	static void saveLocationFor(HoudiniMmsManyActivity activity, String googleMapUrl) {
		activity.saveLocation(googleMapUrl);
	}
	
	/**
	 * Writes the map link text to a timestamped "My_Location.vlo" file and attaches it as type 5.
	 * A null link or a write failure shows a toast and leaves the current attachment in place.
	 */
	private void saveLocation(String googleMapUrl) {
		
		String txtFileNameNew = null;
		
		if(googleMapUrl != null) {
			
			String s  = (String) DateFormat.format("yyyyMMdd_kkmmss", new Date());
			String fileName = AppUtils.getSentOtherDirectory() + File.separator + s + "My_Location.vlo";  

			try
			{
				FileOutputStream mFileOutputStream = new FileOutputStream (fileName, false);
				mFileOutputStream.write (googleMapUrl.getBytes());
				
				mFileOutputStream.close();
				
				txtFileNameNew = fileName;
			} 
			catch (FileNotFoundException e) {
				Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
			} 
			catch (IOException ioe1) {
				Toast.makeText(this, R.string.error_check_sdcard, Toast.LENGTH_LONG).show();
			} 
			catch (Exception e) {
				Toast.makeText(this, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
			}
			
	    } else {
	    	Toast.makeText(this, R.string.unable_to_share_location, Toast.LENGTH_LONG).show();
	    }
		
		if(txtFileNameNew != null) {
		
			attachmentPath = txtFileNameNew;
			attachmentType = 5;
			updateAttachmentView();
			
		}
		
	}
	
	/**
	 * Asks the content provider for the file path column. When the query returns no cursor, the
	 * URI's own path is used, which covers plain file URIs.
	 */
	@SuppressWarnings("deprecation")
	private String getPathFromUri(Uri originalUri) {
		
		String path = null;
		
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
	
	    if (cursor != null) {
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
	    } else {
	    	path = originalUri.getPath();
	    }
	    
	    return path;
	}
	
	/**
	 * Called from a row view's click. The row's "did" number is removed from the contact entries
	 * and the list is refreshed.
	 */
	public void onRemoveContactClick(View v) {
		
		ContentValues rowDetails =
				(ContentValues) v.getTag();
		String contactDid = rowDetails.getAsString("did");
		
		new MessageStore( HoudiniMmsManyActivity.instance);
		MessageStore.removeContactEntry(contactDid);
		
		refreshInviteState();
		
	}
	
	/**
	 * Sends the invitation text to the row's number, then removes it from the list like
	 * onRemoveContactClick.
	 */
	public void onInviteContactClick(View v) {
		
		ContentValues rowDetails =
				(ContentValues) v.getTag();
		String contactDid = rowDetails.getAsString("did");
		String message = instance.getResources().getString(R.string.invitation_text);		
		
		AppUtils.storeAndSendSms(instance,contactDid,message,"");
		
		new MessageStore( HoudiniMmsManyActivity.instance);
		MessageStore.removeContactEntry(contactDid);
		
		refreshInviteState();
		
	}
	
	/**
	 * Opens this activity's context menu for the row's view, which leads to the row actions in
	 * onContextItemSelected.
	 */
	public void onResendPopupClick(View v) {
			
		this.openContextMenu(v);
				
	}
	
	/**
	 * Checks the draft, then sends it to every list entry on a background thread and switches to
	 * the inbox. With one recipient, that conversation opens; with several, a toast reports the
	 * count. The activity finishes after sending when opened from outside or with a preset.
	 */
	final void sendMessages() {
		
		EditText message = findViewById(R.id.editTextMessage);
		
		String strBody = message.getText().toString();
		
		// A vCard with no text sends the vCard field read by readVcardField as the body.
		if(attachmentPath != null && attachmentType == 4 && strBody.length() == 0) {
			strBody = AppUtils.readVcardField(attachmentPath);
		}
		
		// A disabled message box, as during voice recording, sends nothing.
		if(message.isEnabled() == true) {
			if((strBody == null || strBody.length() == 0) && (attachmentPath == null || attachmentPath.length() == 0)) {
				Toast.makeText(this, R.string.Nothing_to_send, Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			return;
		}

		ListView listView = findViewById(R.id.listView);
		int count = 0;
		
		if(listView.getAdapter() != null) {
			count = listView.getAdapter().getCount();
		}
		
		// With an empty list, the number typed in the box is added first; if the list is still
		// empty, nothing is sent.
		if(count == 0) {
			
			//Try to add the typed recipient when the list is empty
			addRecipient(true);
			refreshInviteState();
			
			if(listView.getAdapter() == null) {
				return;
			}
			
			count = listView.getAdapter().getCount();
			if(count == 0) {
				return;
			}
			
		}
		
		ContentValues cv;

		for(int i=0; i<count; i++)
		{									
			cv = (ContentValues) listView.getItemAtPosition(i);
			String did = cv.getAsString("did");
			
			// A body starting with '.' skips the check against the user's own number, and so does
			// multiRecipient.
			if(strBody.length() == 0 || strBody.charAt(0) != '.') {
				if(did.equalsIgnoreCase(NativeService.realmDn)) {
					if(multiRecipient == false) {
						Toast.makeText(this, R.string.dont_chat_with_yourself, Toast.LENGTH_SHORT).show();
						return;
					}
					
				}
			}
		}
		
		//Attachments over 10 MB are refused
		if(attachmentPath != null && attachmentPath.length() > 0) {
			
			File attachmentFile = new File(attachmentPath);
			// The limit is 10 MiB (10485760 bytes); only the single attachmentPath is checked, not
			// each entry in attachments.
			if(attachmentFile.length() > 10485760L)
			{
				Toast.makeText(this, R.string.too_large_attachment, Toast.LENGTH_LONG).show();
				return;
			}
			
		}
		
		final String finalStrBody = strBody;
		final Integer finalCount = count;
		
		//Send messages in a background thread
		final ListView listView2 = listView;
		// SendAllThread receives the count taken here, so entries added to the list after this
		// point are not sent.
		Thread thread = new Thread(
			new SendAllThread(HoudiniMmsManyActivity.this, finalCount, finalStrBody, listView2)
		);
		
		thread.start();   
				
		if(count == 1) {
			
			String num = ((ContentValues) listView.getItemAtPosition(listView.getAdapter().getCount()-1)).getAsString("did");
					
			Intent inboxIntent = new Intent(instance, InboxActivity.class); 
			
			if(fromOutside == true) {
			
				inboxIntent.putExtra("fromoutside", 1);
			}
			
			inboxIntent.putExtra("recipient", num);
			inboxIntent.putExtra("groupname", num);
			inboxIntent.putExtra("isgroup", false);
			
			inboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inboxIntent);
					
			if(finishAfterSend || fromOutside) {
				super.finish();
			}
			
		} else {
		
			Intent inboxIntent = new Intent(instance, InboxActivity.class); 
			inboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inboxIntent);
			
			String contacts = getResources().getString(R.string.sent_the_message_to);
			String from = getResources().getString(R.string.contacts);
			// The toast joins two resource strings with the count between them.
			Toast.makeText(this,contacts + count + from, Toast.LENGTH_LONG).show();
					
			if(finishAfterSend || fromOutside) {
				super.finish();
			}
		
		}
		
	}
	
	/**
	 * Builds an MmsSender for one number and starts it on a new thread. It returns false during an
	 * active call, or when there is neither body text nor a path.
	 */
	static boolean sendToMany(HoudiniMmsManyActivity activity, String did, String body, String path, int type, long rowId) {
		
		if(NativeService.callActive) {
			return false;
		}
		
		String senderNumber = NativeService.loadRealmDn(activity);
		
		if((body != null && body.length() != 0) || path != null) {
			
			String compression = AppUtils.getImageCompression(instance);
			MmsSender sender = new MmsSender(handler, instance, "", "", senderNumber, did, "", body, path,
					imageMaxSize, compression, type, rowId);
			
			// The multi-recipient flag is passed on to the sender.
			if(activity.multiRecipient) {
				sender.multiRecipient = true;
			}
			
			new Thread(sender).start();
			return true;
		}
		
		Toast.makeText(activity, R.string.Nothing_to_send, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	private boolean finishAfterSend = false;
			
	private boolean fromOutside = false;
	
	@Override
	protected void onDestroy() {
		
		//Clean up contact name and number fields
 	 	if(lastValidNumber != null && recipient != null) { 
 	 		// The static recipient fields are cleared only when recipient is still the last valid
 	 		// number, so state changed by another instance is kept.
 	 		if(lastValidNumber.compareToIgnoreCase(recipient) == 0) { 
 	 			recipientName = "";
 	 			recipient = "";
 	 		} 
 	 	}
 	 
		if(searchTimer != null) {
			searchTimer.cancel();
		}
	
		super.onDestroy();
		
		// The content views are still reachable after super.onDestroy, and their background
		// callbacks are detached recursively.
		View view = findViewById(R.id.HoudiniMms); 
		recycleViews(view);
			
		cleanupTimer.cancel();
        cleanupTimer.purge();
		cleanupTimer = null;		
		
		System.gc();
	}
	
	/**
	 * Walks the view tree depth-first and detaches each background drawable's callback. Errors are
	 * ignored so the walk never stops destruction.
	 */
	private void recycleViews(View v) {
		///Free the memory
		try {
		  	if (v.getBackground() != null) {
		  		v.getBackground().setCallback(null);
		  	}
			if (v instanceof ViewGroup) {
			  for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			  	  recycleViews(((ViewGroup) v).getChildAt(i));
			  	}
			}
		} 
		catch (Exception e) {}
	}
	
	@Override
	protected void onResume() {
		
		// Marks this composer as shown and records its instanceId as the current one.
		active = true;
		
		InboxActivity.context = this;
		
		currentInstanceId = instanceId;
			
		// The notification is cancelled only when the last notified number equals the current
		// recipient; a null recipient never matches.
		if(AppUtils.lastNotifiedNumber.equals(recipient)) {
			NotificationManager ns =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			try {
				ns.cancel(255);
			} catch(Exception e) {
				AppUtils.releaseSipResources();
			}
		}
			
		try {
			
			// If the font setting changed while the activity was away, the new style is applied to
			// the theme.
			int styleRes = (new Preferences(this)).getFontSize().getStyleRes();
			if(styleRes != fontSize.getStyleRes()) {
				getTheme().applyStyle(styleRes, true);
			}
			
		} catch(Exception e) {
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
		}
		
		super.onResume();
	}

	int spareCount = 0;
	private final int maxAttachments = 15;
	
	/**
	 * Posts a typing status to the service as JSON, synchronously on the calling thread. It only
	 * runs with a non-zero send method, a network connection and a recipient, and provisions the
	 * account first when no password is stored.
	 */
	public final void sendTypingStatus(int type) {
		
		if(NativeService.sendMethod != 0 && AppUtils.isNetworkConnected(this) == true && recipient != null && recipient.length() != 0) {	
			
			AppUtils.releaseStorageResources();
			
			if(NativeService.password == null || NativeService.password.length() == 0) {
				AppUtils.releaseMediaResources();
				NativeService.provisionAccount(true,this);
			}

			try {
				
		        HttpPost post;  
		        DefaultHttpClient mHttpclient;
		       
		        JSONObject json = new JSONObject();
		         
		        String myNumberCn = NativeService.loadRealmDn(this);
		        // Plus signs, spaces and dashes are removed from the other number; for example,
		        // "+1 555-0100" becomes "15550100".
		        String hisNumberCn = recipient.replace("+", "");
		        hisNumberCn  =  hisNumberCn.replace(" ", "");
		        hisNumberCn  =  hisNumberCn.replace("-", "");
		        json.put("mymdn", myNumberCn);
		        json.put("hismdn", hisNumberCn);
		        json.put("status", type);
		        json.put("secret", NativeService.password);
		        
		        mHttpclient = HttpClientFactory.getClient();
		        
		        String url = NativeService.serviceUrl + "/IamTyping";
		        
		        post = new HttpPost(url); 
		         
		      	post.addHeader("Accept", "application/json");
		      	post.addHeader("Content-Type", "application/json; charset=utf-8");
		      
		      	StringEntity se = new StringEntity(json.toString(), "UTF-8");  
	            se.setContentType("application/json; charset=utf-8");
	            post.setEntity(se);
	            
	            HttpEntity respEntity = AppUtils.executePostAndLogTraffic(mHttpclient, post).getEntity();
        
	            if (respEntity != null) {

	              // The response is read and consumed so the connection can be reused; its content
	              // is not used.
	              EntityUtils.toString(respEntity);

	              respEntity.consumeContent();

	            }
	            
	            AppUtils.releaseStorageResources();

			} catch(Exception e) {	
			} finally {
				AppUtils.releaseStorageResources();
			}
				   
		}
		
	}
	
	private AudioQueuePlayer audioPlayer = null;

	/**
	 * Starts recording a voice note into a new temp file and updates the controls. It returns
	 * false during a phone call, within a second of the last recording, or when any recorder step
	 * fails, each with its own toast.
	 */
	final boolean startRecording() {

		boolean result = false;
		try {
			
			NativeService.getCurrentSipState();
			if(NativeService.getCurrentNumber() != null && NativeService.getCurrentNumber().length() > 0) {
				
				Toast.makeText(context, R.string.sip_call_unavailable_while_in_phone_call, Toast.LENGTH_LONG).show();
				return result;

			}
			
			//Refuse a restart within a second of the last recording
			long lastRecordLong = System.nanoTime();
			
			// nanoTime differences are divided by 1,000,000 to give milliseconds. For example, a
			// recording that ended 400 ms ago blocks a restart, while 1200 ms allows it.
			long diffBetweenTwoTimes = (lastRecordLong - lastRecordEnd)/1000000;
			if(diffBetweenTwoTimes < 1000 && diffBetweenTwoTimes > 0) {
				return result;
			}
			
			// An existing recorder is reset and reused; otherwise a new one is created.
			if(recorder == null) {
				recorder = new MediaRecorder();
			} else {
				try {
					recorder.reset();
				} catch(Exception e) {
				}
			}
			recordFile = null;
			
			try {

				// The note is 3GP with AAC at 16 kbps, 8 kHz, mono.
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);

				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						
                recorder.setAudioEncodingBitRate(16000);
		        recorder.setAudioSamplingRate(8000);
		        recorder.setAudioChannels(1);
		        
			}
			
			catch(Exception e) {
			
				recordFile = null;
				Toast.makeText(this, R.string.your_os_does_not_support_recording, Toast.LENGTH_LONG).show();
				Crittercism.logHandledException(e);			
				
				return false;
			}
			
		  	File sampleDir = new File(AppUtils.getSentVoiceNoteDirectory());
		    
	        try {
			    // The "audionote" prefix is what updateAttachmentView matches to show the
			    // microphone icon.
			    recordFile = File.createTempFile("audionote", ".3gp", sampleDir);
			} catch (IOException e) {
			   Toast.makeText(this, R.string.failed_to_access_sd, Toast.LENGTH_LONG).show();
			   return false;
			}

			recorder.setOutputFile(recordFile.getAbsolutePath());
				
			// Prepare Recorder
			try {
				recorder.prepare();								
			} 
		     catch (IllegalStateException | IOException e) {
				recordFile = null;
				Toast.makeText(this, R.string.your_os_does_not_support_recording, Toast.LENGTH_LONG).show();
				
				return false;
			}
			
			try {
		     	recorder.start();   
			}
		    
			catch(Exception e) {
				recordFile = null;
				Toast.makeText(this, R.string.recorder_busy_try_again_later, Toast.LENGTH_LONG).show();
				
				return false;
			}
			    
			// Set only after start succeeds, so a failed start leaves recording false.
			recording = true;
		
			recordStart = System.nanoTime();
		
			ImageView btnAttach = findViewById(R.id.btnAttach); 
			ImageButton btnSmiley = findViewById(R.id.btnSmiley); 
			TextView textViewTyping = findViewById(R.id.textViewMessage);
		  	EditText messageEdit = findViewById(R.id.editTextMessage); 
		
			btnAttach.setVisibility(View.GONE);
			btnSmiley.setBackground(getResources().getDrawable(R.drawable.sound_red));
			messageEdit.setEnabled(false);
					
			// RecordingCountdown runs on its own thread and is given the hint label.
			new Thread(new RecordingCountdown(this, textViewTyping)).start();
			
			result = true;
			
		} catch(Exception e) {
			Toast.makeText(this, R.string.your_os_does_not_support_recording, Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
		
	}

	private long recordStart = 0;
	private long  lastRecordEnd = 0;
	
	/**
	 * Static bridge that lets helper classes stop the recording and get back the file path.
	 */
	static String takeMessageText(HoudiniMmsManyActivity activity, boolean simulated) {
		return activity.stopVoiceRecording(simulated);
	}
	
	/**
	 * Stops and releases the recorder, restores the controls and, for notes longer than 1.5 s,
	 * attaches the file as a voice note (type 6). Unless simulated, it sends at once; it returns
	 * the file path, or "" when nothing was kept.
	 */
	private String stopVoiceRecording(boolean simulated) {
		
	 		ImageButton btnSmiley = findViewById(R.id.btnSmiley);
	 		EditText messageEdit = findViewById(R.id.editTextMessage);
	 		TextView txtMessage = findViewById(R.id.textViewMessage);
	 		
		 	messageEdit.setEnabled(true);
		 	btnSmiley.setBackground(getResources().getDrawable(R.drawable.smiley2));
		 	txtMessage.setText(R.string.type_message_here);
		 	txtMessage.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
		
		 	recording = false;
		
		 	try {
		 		
				if(progressDialog != null) {
		 			progressDialog.dismiss();
		 			progressDialog = null;
		 		}
		
				long start = recordStart;
				// Elapsed time in milliseconds since recordStart.
				final long elapsed = (System.nanoTime() - start)/1000000;
							
	        	if(recordFile == null) {
		        	return "";
	        	}
					
            	if(recorder == null) {
            		return "";
            	}
            	
        		// Stop, reset and release are guarded separately, so a failed stop still frees the
        		// recorder.
        		try {
        			recorder.stop(); 
        		} catch(Exception e) {
				}
        		
        		try {
        			recorder.reset(); 
        		} catch(Exception e) {
				}
        		try {
        			recorder.release();
        		} catch(Exception e) {
				}	
        		recorder = null;
        				            				            		
        		try {
        		
					//save to RECORDING dir as well
					ContentValues values = new ContentValues(3);

					long current = System.currentTimeMillis();
					values.put(MediaStore.MediaColumns.TITLE, "audio" + recordFile.getName());
					values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/3gpp");
					values.put(MediaStore.MediaColumns.DATA, recordFile.getAbsolutePath());
					
					Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
					
        		} catch(Exception e) {
				}
        		
	    		//Clear file handler
	        	String	tempFile = recordFile.getAbsolutePath();
	        	recordFile = null;
        	
	        	// For example, an elapsed time of 1400 ms is rejected as too short and sends
	        	// nothing.
	        	if (elapsed <= 1500) {
	        		Toast.makeText(this, R.string.voice_note_is_too_short, Toast.LENGTH_LONG).show();
	        		return "";
	        	}
	        	
	        	if(tempFile.length() > 0) {

			    	attachmentType = 6;
		            attachmentPath = tempFile;
		            
		            String messageStr = messageEdit.getText().toString();
		                                                               
		            // The text is replaced only when it is empty or already holds a walkie label;
		            // for example, 4300 ms gives "Walkie-Talkie (4s)".
		            if(messageStr.length() == 0 || messageStr.indexOf("Walkie-Talkie (") != -1) {
		            	messageEdit.setText("Walkie-Talkie (" + (elapsed/1000) + "s)");
		            }

		            updateAttachmentView();
		            
		            if(simulated) {
		            	Toast.makeText(this, R.string.click_to_send_this_walkie_talkie, Toast.LENGTH_LONG).show();
		            	return "";
		            }
		            	
		            sendMessages();
	        	}
	            
	            //Inhibit quick restart of voice recording
	            lastRecordEnd = System.nanoTime();
	            
            	return tempFile;
	        	
	 		} 
	 		catch (Exception e) 
			{
				return "";
			}
		
	}
	
	/**
	 * Emails the recipient's thread: the body is the stored conversation text plus a signature
	 * line, and attachment URIs are added only when keepAttachments is true and some exist.
	 */
	public final void emailThread(boolean keepAttachments) {
		
		try {
		
			String body = new MessageStore(this).buildEmailText(recipient);
			
			body = body + getString(R.string.sent_by_this_app);
			
			ArrayList uriList = MessageStore.getAttachmentUris(recipient);
			
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/plain");
			
			String subject =
					getString(R.string.conversation_thread_with) + recipientName + " ("
							+ recipient + ")";
			
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			
			if(uriList.size() > 0 && keepAttachments) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			}
			
			startActivity(Intent.createChooser(intent, "Email:"));
		    
		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	//Many recipient
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// btnAttach is disabled while the menu is built and enabled again afterwards in both
		// branches.
		ImageView btnAttach = findViewById(R.id.btnAttach); 
		btnAttach.setEnabled(false);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean enable = settings.getBoolean("nicemode", false);
		
		// In nice mode, a native context menu with item ids 667 to 672 is used; otherwise
		// ContextMenuHelper shows its own menu, handled by AttachMenuListener.
		if(enable) {
			if ((v.getId() == R.id.menuImageView) || (v.getId() == R.id.btnAttach)) {
				menu.add(0, 667, 0, R.string.location);
				menu.add(0, 668, 0, R.string.contact);
				menu.add(0, 669, 0, R.string.video);
				menu.add(0, 670, 0, R.string.music);
				menu.add(0, 671, 0, R.string.gallery);
				menu.add(0, 672, 0, R.string.camera);
				
				super.onCreateContextMenu(menu, v, menuInfo);
			}

			btnAttach.setEnabled(true);
			
		} else {

			if ((v.getId() == R.id.menuImageView) || (v.getId() == R.id.btnAttach)) {
							
				ContextMenuHelper contextMenu = new ContextMenuHelper(instance);
				contextMenu.setListener(new AttachMenuListener(this));
				contextMenu.show();
						
			}
			
			btnAttach.setEnabled(true);
			
		}
		
	}
	
	/**
	 * Back first closes an open emoji panel, and only leaves the screen when none is open.
	 */
	@Override
	public void onBackPressed() 
	{
	    if (isEmojiPanelShown()) 
	    {
	        toggleEmojiPanel();
	    }
	    else 
	    {
	    	super.onBackPressed();
	    }
	}
	
	static void showMessageInput(HoudiniMmsManyActivity activity) {
		// Makes the message input visible again.
		activity.messageInput.setVisibility(View.VISIBLE);
	}
    
	public void hideKeyboard(View view) {
		Log.i("emoji","hideKeyboard(view) called");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
	/**
	 * Uses the panel's measured height to decide which way to toggle.
	 */
	private void toggleEmojiPanel() 
	{
		if(isEmojiPanelShown()) 
		{
			setEmojiPanelVisible(false);
		}
		else 
		{
			setEmojiPanelVisible(true);
		}
	}
    
	/**
	 * A height of 0 means hidden, so before the first layout pass the panel is reported as closed.
	 */
	final boolean isEmojiPanelShown()
	{
		if(findViewById(R.id.emojilayout).getHeight() == 0) 
		{
			return false;
		}
		
		return true;
	}
	
	static void setEmojiPanelVisibleFor(HoudiniMmsManyActivity activity, Boolean visible) {
		activity.setEmojiPanelVisible(visible);
	}
	
	private void setEmojiPanelVisible(Boolean visible)
	{
		// get layout
		View emojilayout = findViewById(R.id.emojilayout);
		
		// Showing the panel hides the keyboard first and sets the height 100 ms later through
		// LayoutHeightUpdater. Hiding sets the height to 0 at once and schedules a layout refresh.
		if(visible)
		{
			// change button image
			ImageButton btnSmiley = instance.findViewById(R.id.btnSmiley);
			btnSmiley.setBackgroundResource(R.drawable.icon_key);

			// hide keyboard
			hideKeyboard(findViewById(R.id.editTextMessage));
			
			// show emoji panel with small delay
			new Handler().postDelayed(new LayoutHeightUpdater(this,emojilayout), 100L);
		}
		else
		{
			emojilayout.getLayoutParams().height = 0;
			emojilayout.setLayoutParams(emojilayout.getLayoutParams());
			
			emojiPanel.hide();			
			
			// change button image
			ImageButton btnSmiley = findViewById(R.id.btnSmiley);
			btnSmiley.setBackgroundResource(R.drawable.smiley2);

			// schedule layout refresh after 100ms
			new Handler().postDelayed(new LayoutRefresher(this), 100L);
		}
		
	}
	
	// Emoji panel height: 252dp in pixels
	static int emojiPanelHeight(HoudiniMmsManyActivity activity) {
		// 252 dp converted to pixels; for example, at density 2.0 this gives 504.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 252.0F, activity.getResources().getDisplayMetrics());
	}
	
	static void clearAttachments(HoudiniMmsManyActivity activity) {
		// Clears the list in place when it exists.
		if(activity.attachments != null) {
			activity.attachments.clear();
		}
	}
	
	/**
	 * Appends the current attachmentPath and attachmentType as one entry, unless the list already
	 * holds 5. It returns false when full, so callers stop adding.
	 */
	private boolean addAttachmentToList() {
		
		boolean result = true;
		
		if(attachments.size() == 5) {
			try {
				Toast.makeText(getApplicationContext(), R.string.too_many_attachments, Toast.LENGTH_LONG).show();
			} catch(Exception e) {}
			result = false;
		} else {
			ContentValues values = new ContentValues();
			values.put("attachtype", Integer.valueOf(attachmentType));
			values.put("attachpath", attachmentPath);
			attachments.add(values);
		}
		
		return result;
	}
	
	/**
	 * Sends to each of the first count list entries. When the attachment list is non-empty, each
	 * entry gets one message per attachment; for example, 3 recipients with 2 attachments give 6
	 * stored rows and 6 send threads. Otherwise it sends the single attachment, or text only.
	 */
	static void sendToAll(HoudiniMmsManyActivity activity, Integer count, String body, ListView listView) {
		
		for(int i = 0; i < count.intValue(); i++) {
			
			String did = ((ContentValues) listView.getItemAtPosition(i)).getAsString("did");
			
			ImageButton btnSend = activity.findViewById(R.id.btnSend);
			try {
				btnSend.setEnabled(false);
			} catch(Exception e) {}
			btnSend.setBackgroundResource(R.drawable.new_send_disabled);
			
			if(activity.attachments != null && activity.attachments.size() > 0) {
				for(int j = 0; j < activity.attachments.size(); j++) {
					ContentValues values = (ContentValues) activity.attachments.get(j);
					int type = values.getAsInteger("attachtype");
					activity.sendToRecipient(did, body, values.getAsString("attachpath"), type, false);
				}
			} else if(attachmentPath != null && attachmentPath.length() > 0) {
				activity.sendToRecipient(did, body, attachmentPath, attachmentType, false);
			} else {
				activity.sendToRecipient(did, body, null, -1, false);
			}
		}
	}
    
    private EditText 	messageInput;
    
	ListView listView;
	EditText messageEdit;
	
	View rootView;
	ImageButton smileyButton;
	EmojiPanel emojiPanel;
	
	boolean keyboardVisible;
	int keyboardHeight;
	
	public Timer searchTimer = null;
	
	static HoudiniMmsManyActivity context;

	/**
	 * 0 for keyboard input, 1 for push-to-talk; onClick and updateAttachmentView read it to show
	 * or hide the attach button.
	 */
	int inputMode = 0;
	int touchStartPosition = 0;
	
	Boolean sending = false;
	long lastTimestamp = 0;
	
	/**
	 * Kept between recordings and reset before reuse; stopVoiceRecording releases it and sets it
	 * to null.
	 */
	MediaRecorder recorder = null;
	File recordFile = null;
	private ProgressDialog progressDialog = null;
	
	int pendingCount = 0;

	/**
	 * Set when a preset lists more than one recipient. It allows sending to the user's own number
	 * and is copied to each MmsSender.
	 */
	boolean multiRecipient = false;
	FontSize fontSize = FontSize.PhoneSmall;
	/**
	 * Switched on by the "InviteBuddy" extra in updateAttachmentView. While it is on,
	 * updateButtons leaves the send and voice buttons alone.
	 */
	boolean inviteMode = false;
	
	/**
	 * Replaced in onCreate by the "max_messages" preference.
	 */
	public long maxMessages = 10;

	/**
	 * Random id for this instance, copied into the static currentInstanceId in onResume.
	 */
	public String instanceId = UUID.randomUUID().toString();

}
