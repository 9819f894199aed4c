/*
 * Dial-pad screen that builds a number from key presses, shows contact details for the typed
 * number, and starts calls, contact picking and menu actions. onCreate applies the font style,
 * inflates the layout and attaches helper listener objects, each built with this activity so it
 * can reach the fields below. It then pre-fills the number from the "recipient" extra. onResume
 * registers three local broadcast receivers and redraws the menu and dial icons, and onPause
 * unregisters the receivers. The dial icon depends on NativeService.callActive, the SIP
 * registration string and dialMode, while refreshPersonDetails schedules a delayed UiPostTask once
 * at least 11 digits are typed.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

public class NumberpadActivity extends Activity
{
	/**
	 * Set in onCreate; updateMenuIcon and the premium menu item read resources and the dialog
	 * context through it rather than through this.
	 */
	public static NumberpadActivity instance = null;
	/**
	 * Filled from NativeService.loadRealmDn at the start of onCreate.
	 */
	public static String serviceValue = "";

	EditText inputText;
	TextView personNameView;
	TextView personQuantityView;
	TextView personNumberView;
	ImageView contactImageView;
	ImageView menuImageView;
	ImageButton voiceTabButton;
	ImageButton chatTabButton;
	LinearLayout topLayout;
	LinearLayout personDetailsLayout;
	LinearLayout personQuantityLayout;
	TextView personAddView;
	View separatorView;
	ImageButton deleteButton;
	ImageButton dialButton;
	ImageButton contactButton;

	/**
	 * Parallel arrays indexed by grid position, so keyLetters[i] is the sub-label of keyDigits[i];
	 * both have 12 entries, matching the indexes digitLabel accepts.
	 */
	String[] keyDigits =	{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	String[] keyLetters =	{ "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "", "" };

	/**
	 * Maps a grid position to the text inserted for it: 0..8 give "1".."9" (index 4 gives "5"), 9
	 * gives "*", 10 gives "0" and 11 gives "#". Any other index yields "err".
	 */
	static String digitLabel(int digitIndex)
	{
		if (digitIndex >= 0 && digitIndex <= 8) return String.valueOf(digitIndex + 1);
		if (digitIndex == 9) return "*";
		if (digitIndex == 10) return "0";
		if (digitIndex == 11) return "#";
		return "err";
	}

	/**
	 * Stays PhoneSmall if Preferences throws before it is reassigned in onCreate.
	 */
	FontSize fontSize = FontSize.PhoneSmall;
	
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so instance already points here while the rest of setup
		// runs.
		instance = this;
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden, because digits come from the grid rather than from
		// typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// If reading preferences or applying the style throws, the catch below falls back to the
		// PhoneSmall style with the same layout.
		try
		{
			serviceValue = NativeService.loadRealmDn(this);

			Resources.Theme theme = getTheme();
			// The style goes onto the theme before setContentView so that the inflated views pick
			// it up. requestWindowFeature must also precede setContentView.
			theme.applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
			fontSize = new Preferences(this).getFontSize();
			if (new Preferences(this).getFontSize() == FontSize.PhoneMedium || new Preferences(this).getFontSize() == FontSize.PhoneLarge)
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_numpad);
			}
			else
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_numpad);
			}

		}
		catch (Exception ex)
		{
			getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_numpad);
		}

		// Each listener gets this activity and works on its fields, so all of the findViewById
		// calls must run before any user input arrives.
		contactImageView = (ImageView) findViewById(R.id.contactImageView);
		contactImageView.setOnClickListener(new ExpandClickListener(this));
		GridView gridView = findViewById(R.id.gridView);

		gridView.setAdapter(new NumberButtonAdapter(this, keyDigits, keyLetters));
		gridView.setOnItemClickListener(new NumberpadItemClickListener(this));

		inputText = (EditText) findViewById(R.id.textInput);
		inputText.setOnTouchListener(new CursorTouchListener(this));
		inputText.addTextChangedListener(new InputTextWatcher(this));

		personNameView = (TextView) findViewById(R.id.textPersonName);
		personQuantityView = (TextView) findViewById(R.id.textPersonQuantity);
		personNumberView = (TextView) findViewById(R.id.textPersonNumber);
		personAddView = (TextView) findViewById(R.id.textPersonAdd);
		personAddView.setOnClickListener(new PersonAddClickListener(this));
		separatorView = findViewById(R.id.viewSeparator);

		deleteButton = (ImageButton) findViewById(R.id.buttonDelete);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		deleteButton.setOnLongClickListener(new ClearNumberLongClickListener(this));
		dialButton = (ImageButton) findViewById(R.id.buttonDial);
		dialButton.setOnClickListener(new DialClickListener(this));
		dialButton.setOnLongClickListener(new DialLongClickListener(this));
		contactButton = (ImageButton) findViewById(R.id.buttonContact);
		contactButton.setOnClickListener(new ActionClickListener(this));

		voiceTabButton = (ImageButton) findViewById(R.id.tabVoice);
		chatTabButton = (ImageButton) findViewById(R.id.tabChat);

		topLayout = (LinearLayout) findViewById(R.id.top);
		personDetailsLayout = (LinearLayout) findViewById(R.id.personDetails);
		personDetailsLayout.setOnClickListener(new CopyNumberClickListener(this));
		personQuantityLayout = (LinearLayout) findViewById(R.id.personQuantity);
		personQuantityLayout.setOnClickListener(new CallLogClickListener(this));

		voiceTabButton.setOnClickListener(new CloseToInboxClickListener(this));
		chatTabButton.setOnClickListener(new CloseToDefaultClickListener(this));

		menuImageView = (ImageView) findViewById(R.id.imageViewMenu);
		// Registering the menu image makes onCreateContextMenu below build its items when a
		// context menu opens for it.
		registerForContextMenu(menuImageView);
		menuImageView.setOnClickListener(new ContextMenuClickListener(this));

		ImageView backImageView = findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new BackClickListener(this));

		// Without extras the bundle is null and the next call throws into the empty catch. The
		// input then stays empty and refreshPersonDetails is not run.
		Bundle bundle = getIntent().getExtras();

		try
		{
			String toPhoneNumber = bundle.getString("recipient");
			inputText.setText(PhoneNumberUtils.formatNumber(toPhoneNumber));
			refreshPersonDetails();

		}
		catch (Exception ex)
		{

		}
	}

	protected void onDestroy()
	{
		// Clears the flag that onResume sets, in case the activity is destroyed while it is still
		// true.
		AppUtils.isEmojiEnabled = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.isEmojiEnabled = true;
		// Receivers are registered here and removed in onPause, so they only fire while this
		// screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(
			sipStatusReceiver, new IntentFilter("sipRegStatusChanged"));
		// Redraws the icons on every resume because any status broadcasts sent while paused were
		// not received.
		updateMenuIcon();

		LocalBroadcastManager.getInstance(this).registerReceiver(
				enteredNumberReceiver, new IntentFilter("mSipEnteredNumberStatusChanged"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				roamingStatusReceiver, new IntentFilter("roamingRegStatusChanged"));

		updateDialIcon();
	}

	protected void onPause()
	{
		AppUtils.isEmojiEnabled = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sipStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(enteredNumberReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(roamingStatusReceiver);
		super.onPause();
	}

	/**
	 * Created once per activity as field initializers; onPause must unregister these same
	 * instances that onResume registered.
	 */
	private BroadcastReceiver sipStatusReceiver = new NumberpadRefreshReceiver(this);
	private BroadcastReceiver enteredNumberReceiver = new NumberpadStatusReceiver(this);
	
	private BroadcastReceiver roamingStatusReceiver = new NumberpadWifiRoamingReceiver(this);

	// Inserts the label of the pressed key at the cursor position
	static void insertDigit(NumberpadActivity activity, int keyIndex)
	{
		try
		{
			// Three cases. At the end of the text, the label is appended and the cursor moves to
			// the end. At position 0, the label is prepended and the cursor also moves to the end.
			// Otherwise it is spliced in: "123" with the cursor at 1 and key 4 gives "1523" with
			// the cursor at 2. Every setText also fires the text watcher.
			Integer cursor = activity.inputText.getSelectionStart();
			if (cursor.intValue() == activity.inputText.getText().length())
			{
				activity.inputText.setText(activity.inputText.getText() + digitLabel(keyIndex));
				activity.inputText.setSelection(activity.inputText.getText().length());
			}
			else if (cursor.intValue() == 0)
			{
				activity.inputText.setText(digitLabel(keyIndex) + activity.inputText.getText());
				activity.inputText.setSelection(activity.inputText.getText().length());
			}
			else
			{
				String text = activity.inputText.getText().toString();
				String newText = text.substring(0, cursor.intValue()) + digitLabel(keyIndex)
						+ text.substring(cursor.intValue());
				activity.inputText.setText(newText);
				activity.inputText.setSelection(cursor.intValue() + 1);
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Request code 0 routes the picked row to the case 0 branch of onActivityResult. The phone
	 * content type makes that row carry a Phone.NUMBER column. Always returns false.
	 */
	final boolean pickContact()
	{
		try
		{
			Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intentPickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			this.startActivityForResult(intentPickContact, 0);
		}
		catch (Exception ex)
		{
			Toast toast = Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG);
			toast.show();
		}
		return false;
	}
	
	final void refreshPersonDetails()
	{
		// With no text, the whole contact header is hidden.
		if (inputText.getText() == null || inputText.getText().length() == 0)
		{
			topLayout.setVisibility(View.GONE);
		}
		else
		{
			topLayout.setVisibility(View.VISIBLE);
			try
			{
				// Keeps only digits, so "+1 (555) 123-4567" becomes "15551234567", which has 11
				// digits and reaches the dial check below.
				String phoneNumber = inputText.getText().toString().replaceAll("[^0-9]", "");

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				new MessageStore(this).showContactHeader(this, personNameView, personNumberView,
						personQuantityView, contactImageView, personAddView, separatorView, inflater,
						phoneNumber);

				if (phoneNumber.length() >= 11)
				{
					// Looked up again rather than relying on the field set in onCreate.
					dialButton = (ImageButton) NumberpadActivity.this.findViewById(R.id.buttonDial);
					if (NativeService.sendMethod == 0) dialButton.setImageResource(R.drawable.ic_action_phone_start_disabled);
					else
					{
						// Cancelling the previous timer drops its pending task, so with quick
						// typing only the last change within one second runs UiPostTask.
						if (dialTimer != null)	dialTimer.cancel();
						dialTimer = new Timer();
						dialTimer.schedule(new UiPostTask(this, phoneNumber), 1000);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Replaced on each qualifying refresh; the previous instance is cancelled first.
	 */
	public Timer dialTimer = null;

	/**
	 * Shows the match count ("1+" for a single match), which ExpandClickListener reveals when the
	 * contact image is tapped.
	 */
	final void showPrefix()
	{
		personQuantityView.setVisibility(View.VISIBLE);
	}

	Timer timer = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// pickContact, the new-contact menu item and openContactEditor all use request code 0, so
		// all of their results arrive here. A null intent or URI returns without calling super,
		// while a handled cursor breaks out and does.
		switch (requestCode)
		{
			case 0:
				if (data != null)
				{
					Uri uri = data.getData();
					if (uri != null)
					{
						// managedQuery ties the cursor's lifetime to this activity.
						Cursor c = managedQuery(uri, null, null, null, null);
						if (c.moveToFirst())
						{
							String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
							// The number column exists only when the picked row is a phone entry.
							// Otherwise just the name is shown and the typed number is left as is.
							int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							if (numberIndex >= 0)
							{
								String number = c.getString(numberIndex);
								// Strips formatting, so "+44 20" becomes "4420". The following
								// setText fires the text watcher.
								number = number.replaceAll("[^0-9]", "");
								inputText.setText(number);
							}
							personNameView.setText(name);
						}
						else
						{
							personNameView.setText("");
						}
						break;
					}
				}
				return;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The toast for a non-zero sendMethod does not stop the call. Any non-empty number is still
	 * passed to AppUtils.placeCallOrDial.
	 */
	static void dialNumber(NumberpadActivity activity, String phoneNumber)
	{
		if (NativeService.sendMethod != 0)
		{
			Toast.makeText(activity, R.string.contact_is_not_using_inchat, Toast.LENGTH_LONG).show();
		}
		// A null or empty number shows the "no phone number" toast and places nothing.
		if (phoneNumber != null && phoneNumber.length() != 0)
		{
			AppUtils.placeCallOrDial(activity, phoneNumber, Boolean.valueOf(true));
		}
		else
		{
			Toast.makeText(activity, R.string.no_phone_number_specified, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picks the menu icon from two flags and the registration string. During an active call it
	 * shows the green, yellow or grey roaming variant. Otherwise it shows the plain icon when
	 * sendMethod is 0, and green, yellow or plain by status when it is not.
	 */
	final void updateMenuIcon()
	{
		try
		{
			menuImageView = (ImageView) findViewById(R.id.imageViewMenu);

			String regStatus = "Not Registered";
			try
			{
				// If the SIP thread cannot be reached, the default "Not Registered" string is
				// kept, which selects the grey or plain icon.
				regStatus = NativeService.getPjThread().getRegStatusString();
			}
			catch (Exception ex)
			{
			}

			ImageView menuIcon = menuImageView;
			if (NativeService.callActive)
			{
				if (regStatus == "Registered")
				{
					menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list_green_roaming));
				}
				else if (regStatus == "Connecting...")
				{
					menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list_yellow_roaming));
				}
				else menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list_grey_roaming));
			}
			else
			{
				if (NativeService.sendMethod == 0) menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list));
				else
				{
					try
					{
						if (regStatus == "Registered")
						{
							menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list_green));
						}
						else if (regStatus == "Connecting...")
						{
							menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list_yellow));
						}
						else
						{
							menuIcon.setImageDrawable(instance.getResources().getDrawable(R.drawable.ic_action_list));
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Items appear in the order they are added (premium, new contact, settings), not in order
		// of their ids.
		menu.add(0, 1000, 0, R.string.premium_status);
		menu.add(0, 1002, 0, R.string.new_contact);
		menu.add(0, 1001, 0, R.string.settings);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		// The menu is registered on an ImageView, not an AdapterView, so info is expected to be
		// null. It only matters in the default branch.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId())
		{
			case 1009:
				{
					Intent stopSvcIntent = new Intent(this, NativeService.class);
					stopService(stopSvcIntent);
					Intent notificationServiceIntent = new Intent(this, GCMIntentService.class);
					stopService(notificationServiceIntent);
					Intent activityIntent = new Intent(this, NumberpadActivity.class);
					activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(activityIntent);
					NativeService.Instance = null;
					Intent i = new Intent(this, InboxActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					NativeService.Instance = null;
					MessageStore.loading = true;
					MessageStore.getNameCache().clear();
					try
					{
						MessageStore.getPhotoCache().clear();
					}
					catch (Exception ex)
					{
					}
					try
					{
						MessageStore.loaderThread.interrupt();
					}
					catch (Exception ex)
					{
					}
					NumberpadActivity.this.finish();
				}
				return true;
			case 1000:
				try
				{
					// The dialog is handed to PurchaseRunnable, which runs on a background thread.
					final ProgressDialog progr = ProgressDialog.show(instance,
							instance.getResources().getString(R.string.please_wait),
							instance.getResources().getString(
									R.string.upgrade_to_premium));
					new Thread(new PurchaseRunnable(this, progr)).start();
				}
				catch (Exception ex)
				{

				}
				return true;
			case 1001:
				{
					// Stores the default preferences in HoudiniMmsActivity's static field before
					// opening the settings screen.
					HoudiniMmsActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);//get access to Preference manager
					Intent prefActivity = new Intent(this, Preferences.class);
					prefActivity.putExtra("Value1", "Sam wuz here");
					prefActivity.putExtra("Value2", "He's gone, now");

					HoudiniMmsActivity.prefs.edit().commit();
					// Request code 5 matches no case in onActivityResult, so its result goes
					// straight to super.
					startActivityForResult(prefActivity, 5);
				}
				return true;
			case 1002:
				try
				{
					Intent i = new Intent(android.provider.ContactsContract.Intents.Insert.ACTION);
					i.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
					i.putExtra("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", false);
					i.putExtra("com.android.contacts.action.FORCE_CREATE", false);
					// Uses request code 0, so the result is handled by the same branch as a picked
					// contact.
					startActivityForResult(i, 0);
				}
				catch (Exception ex)
				{
					Toast toast = Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG);
					toast.show();
					// The failure is both shown to the user and reported through Crittercism.
					Crittercism.logHandledException(ex);
				}
				return true;
			default:
				// Unknown ids return true only when menu info is present; otherwise they fall
				// through to false.
				if (info != null) return true;
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

	}

	/**
	 * An active call always shows the roaming icon. Otherwise any status other than "Not
	 * Registered" picks an icon by dialMode: "0" gives yellow, "1" gives the normal icon and any
	 * other value gives the disabled icon.
	 */
	final void updateDialIcon()
	{
		String regStatus = "Not Registered";
		try
		{
			regStatus = NativeService.getPjThread().getRegStatusString();
		}
		catch (Exception ex) {}

		if (NativeService.callActive)
		{
			dialButton.setImageResource(R.drawable.ic_action_phone_start_roaming);
		}
		else
		{
			if (regStatus != "Not Registered")
			{
				if (dialMode.equalsIgnoreCase("0"))
				{
					dialButton.setImageResource(R.drawable.ic_action_phone_start_yellow);
				}
				else if (dialMode.equalsIgnoreCase("1"))
				{
					dialButton.setImageResource(R.drawable.ic_action_phone_start);
				}
				else
				{
					dialButton.setImageResource(R.drawable.ic_action_phone_start_disabled);
				}
			}
			else
			{
				dialButton.setImageResource(R.drawable.ic_action_phone_start_disabled);
			}
		}
	}

	/**
	 * "-5" matches neither "0" nor "1", so updateDialIcon shows the disabled icon until this value
	 * changes.
	 */
	String dialMode = "-5";

	public final void openContactEditor()
	{
		// Uses the text exactly as typed, formatting included, as the tel: URI part.
		String toPhoneNumber = inputText.getText().toString();
		try
		{
			Intent NumberpadActivityIntent = new Intent();
			NumberpadActivityIntent.setAction(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
			NumberpadActivityIntent.setData(Uri.fromParts("tel", toPhoneNumber, null));
			// Request code 0 sends this result through the same onActivityResult branch as the
			// contact picker.
			this.startActivityForResult(NumberpadActivityIntent, 0);
		}
		catch (Exception ex)
		{
		}
	}
}
