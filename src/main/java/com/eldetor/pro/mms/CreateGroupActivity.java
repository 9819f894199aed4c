/*
 * Runs a screen that creates a new chat group or edits an existing one. The group name is typed
 * into the message field, and members are picked from contacts or typed in; each member is stored
 * through MessageStore as a group contact and shown in the list view. When extras carry a
 * non-empty "recipient", the screen switches to editing: it hides its controls, shows a spinner
 * and starts GroupMembersLoaderThread. A typed or picked number reaches the member table through
 * addContact. Numbers shorter than 11 characters first go to PhoneNumberActivity (request 17),
 * whose result calls addContact again. The Create button passes the stored members to
 * ContactResolver.createGroup and returns the group id and name to the caller. Much of the state
 * sits in static fields, so it outlives a single activity instance.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class CreateGroupActivity extends MyActivity implements View.OnClickListener
{
	/**
	 * Default shared preferences; reassigned on every onCreate.
	 */
	public static SharedPreferences preferences;
 	/**
 	 * True between onResume and onPause; set before super in both.
 	 */
 	public static Boolean isActive = false;
	public static String pendingRecipient = null;
	/**
	 * Number of the member being resolved or added. It is static, so its value survives into the
	 * next instance unless onDestroy or clearRecipient resets it; after a group is created it
	 * holds the group name.
	 */
	public static String recipientNumber = null;
	/**
	 * Display name paired with recipientNumber; addContact may append " (owner)" before storing
	 * it.
	 */
	static String recipientName = null;
 	private static int lastSelectedPosition = -1;
	private static String pendingText = null;
	static String pendingContactNumber = null;
	public static Boolean groupCreated = false;
	/**
	 * Filled in onCreate from NativeService.loadRealmDn.
	 */
	public static String localPhoneNumber = "";
	private static int maxImageSize = 640;
	/**
	 * Character index in the name field where a smiley from request 13 is inserted; it must be a
	 * valid index into the current text by then, or the substring call throws and the error toast
	 * shows.
	 */
	static int insertPosition = -1;
	/**
	 * Most recently created instance, set first in onCreate; used as the context for MessageStore,
	 * ContactResolver lookups and runOnUiThread calls.
	 */
	public static CreateGroupActivity instance = null;
	static String lastQuery = "";
	/**
	 * Set false when the contact picker opens, true when a result is not OK or after a picked
	 * contact is handled.
	 */
	private static Boolean pickerCancelled = false;
	/**
	 * Created once per process because it is static and only built when still null.
	 */
	public static Handler uiHandler = null;
	/**
	 * Compared with each instance's own key in onDestroy; AppUtils.isChatOpen is cleared only when
	 * they match.
	 */
	public static String activeInstanceKey = UUID.randomUUID().toString();
  	private static final String[] contactProjection =
 	{         "_id",
 			  "primary_phone",
 			  "type",
 			  "number",
 			  "label",
 			  "name"
 	};
  	private String pendingName = null;
 	private String pendingNumber = null;
 	private int pendingIndex = -1;
 	/**
 	 * Last number stored after formatting was stripped; onDestroy uses it to decide whether the
 	 * static recipient fields are cleared.
 	 */
 	private String lastValidNumber = null;
	Boolean recipientPending = false;
  	public long delayMillis = 10;
  	public String instanceKey = UUID.randomUUID().toString();
  	public Timer timer = null;
  	private Boolean isRetrieving = false;
  	private long lastTimestamp = 0;
  	/**
  	 * Font size applied in onCreate; onResume compares against it to reapply only when the
  	 * preference changed.
  	 */
  	FontSize fontStyle = FontSize.PhoneSmall;
  	
  	/**
  	 * Group id. Taken from the "recipient" extra when editing, or generated on create; an empty
  	 * string means no group exists yet, which is what sends Create down the new-group path.
  	 */
  	String groupPhone = "";
  	String groupName = "";
  	/**
  	 * True only when opened with a non-empty group id; it also keeps the recipient name label from
  	 * being shown.
  	 */
  	Boolean isEditingGroup = false;
	/**
	 * Checked in addContact to tag a member as owner; it starts empty and nothing in this class
	 * changes it.
	 */
	String ownerNumber = "";
	  	
	/**
	 * Spinner shown while an existing group loads; nulled after each dismiss, so dismiss runs at
	 * most once per dialog.
	 */
	ProgressDialog progressDialog = null;
  	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before anything else, so the MessageStore created below and the helper objects
		// built later all see this instance.
		instance = this;
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		MessageStore msgstore = new MessageStore(instance);
		// The group-contact table is emptied on every open, so the member list always starts from
		// nothing for both new and edited groups.
		msgstore.clearGroupContacts();
   		InboxActivity.context = this;
		pendingRecipient = null;
		pendingText = null;
		lastSelectedPosition = -1;
		if (uiHandler == null) uiHandler = new Handler();
		localPhoneNumber = NativeService.loadRealmDn(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Font theme must be applied before setContentView for the inflated views to use it; on
		// any failure the small phone style is used and fontStyle keeps its PhoneSmall default.
		try
		{
			getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
			fontStyle = new Preferences(this).getFontSize();
		}
		catch (Exception ex)	{   	getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true );	}
		setContentView(R.layout.create_group);

		AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		TextView textViewMessage = findViewById(R.id.textViewMessage);
		textViewRecipient.setHint(R.string.recipient_name_number);
		textViewRecipient.setHintTextColor(Color.parseColor("#ff0000"));
		
		ImageButton btnCall     = findViewById(R.id.btnCall);

		ImageButton btnAddContact  = findViewById(R.id.btnAddContact);
		// Same view id as btnCall, so both names refer to one button.
		ImageButton btnCallAction = findViewById(R.id.btnCall);    		
		ImageButton btnGroup     = findViewById(R.id.btnCreate);

		Button btnRecipient 	= findViewById(R.id.btnRecipient);
 		ImageButton btnAttach 	= findViewById(R.id.btnAttach);
  		ImageButton btnClear 	= findViewById(R.id.btnClear);
  		ImageView imageView = findViewById(R.id.imageView);
 		ImageView btnContact = findViewById(R.id.contactImageView);

  		TextView messageInfo = findViewById(R.id.textViewMessageInfo);
  		ImageView backImageView = findViewById(R.id.backImageView);
  		
		btnAddContact.setOnClickListener(this);

		btnCallAction.setOnClickListener(this);

		btnGroup.setOnClickListener(this);

		btnRecipient.setOnClickListener(this);
		
		btnAttach.setOnClickListener(this);		
	
		btnClear.setOnClickListener(this);
		
		imageView.setOnClickListener(this);
		
		btnContact.setOnClickListener(this);		

		messageInfo.setOnClickListener(this);		
		
  		backImageView.setOnClickListener(this);

    	textViewRecipient.setOnItemClickListener(new MessageFocusOnItemClickListener(this));
		
		textViewRecipient.addTextChangedListener(new RecipientTextWatcher(this));
		
		// check send method
		if (NativeService.sendMethod == 0 || NativeService.serviceEnabled)
			btnCall.setVisibility(View.GONE);		
    	
		// Unfiltered cursor over all contacts backs the recipient suggestions; the adapter owns it
		// from here on.
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		ContactSuggestionAdapter searchAdapter = new ContactSuggestionAdapter(this,  cursor);
		textViewRecipient.setAdapter(searchAdapter);

		// API 16 added View.setBackground; older versions fall back to the deprecated
		// setBackgroundDrawable.
		Integer sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		
		if (sdkVersion.intValue() >= 16)
		{
			TextView editTextMessage = findViewById(R.id.editTextMessage);
			editTextMessage.setBackground(getResources().getDrawable(R.drawable.edit_text_design));
			textViewRecipient.setBackground(null);
		}
		else
		{
			EditText editTextMessage = findViewById(R.id.editTextMessage);
			editTextMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design));
			textViewRecipient.setBackgroundDrawable(null);
		}
		

		EditText editTextText = findViewById(R.id.editTextMessage);
		// Watches the group-name field and updates the info and title labels from it.
		editTextText.addTextChangedListener(new MemberNameTextWatcher(this, editTextText, messageInfo, textViewMessage));
		
		SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean nicemode = prefs.getBoolean("nicemode", false);
		// Both branches give a white background and clear the info text. "nicemode" picks the
		// older edit-text drawable and a green title, the other branch the current drawable and a
		// grey title.
		if (nicemode)
		{
			RelativeLayout relLayout = findViewById(R.id.CreateGroup);		
			relLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			if (sdkVersion.intValue() >= 16)
			{
				TextView tv = findViewById(R.id.editTextMessage);
				tv.setBackground(getResources().getDrawable(R.drawable.edit_text_design_old));
				textViewRecipient.setBackground(null);
			}
			else
			{
				EditText editTextMessage = findViewById(R.id.editTextMessage);
				editTextMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design_old));
				textViewRecipient.setBackgroundDrawable(null);
			}
			TextView tv = findViewById(R.id.textViewMessage);
			tv.setTextColor(Color.parseColor("#009900"));
			messageInfo.setText("");
		}
		else
		{
			RelativeLayout relLayout = findViewById(R.id.CreateGroup);	
			relLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			if (sdkVersion.intValue() >= 16)
			{
				TextView editTextMessage = findViewById(R.id.editTextMessage);
				editTextMessage.setBackground(getResources().getDrawable(R.drawable.edit_text_design));
				textViewRecipient.setBackground(null);
			}
			else
			{
				EditText editTextMessage = findViewById(R.id.editTextMessage);
				editTextMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_design));
				textViewRecipient.setBackgroundDrawable(null);
			}			
			TextView tv = findViewById(R.id.textViewMessage);
			tv.setTextColor(Color.parseColor("#aaaaaa"));
			messageInfo.setText("");
		}

             editTextText = (EditText)findViewById(R.id.editTextMessage);
		try
		{
			// A failure to resolve the own number is swallowed so the screen still opens.
			NativeService.resolveRealmDn(true, this);
		}
		catch (Exception ex)	{	ex.getMessage();	}
    
		textViewRecipient = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewRecipient);

		TextView textViewListTitle = findViewById(R.id.textViewListTitle);
		textViewListTitle.setVisibility(View.GONE);
		
  		// retrieve recipient number from passed extras
		Bundle bundle = getIntent().getExtras();

		// When any extras are present, "recipient" must be among them, because its length is read
		// directly.
		if (bundle != null)
		{
			// retrieve recipient number and name

			groupPhone = bundle.getString("recipient");
			groupName = bundle.getString("groupname");
			
			// hide Create button while retrieving group members
	    	ImageButton btnCreate = findViewById(R.id.btnCreate);
	    	ImageButton addContactButton  = findViewById(R.id.btnAddContact);
	    	ImageButton callButton = findViewById(R.id.btnCall);
	    	Button recipientButton = findViewById(R.id.btnRecipient);
	 		ImageButton attachButton = findViewById(R.id.btnAttach);
	 		findViewById(R.id.btnClear);
	 		findViewById(R.id.imageView);
	 		ImageView contactImageView = findViewById(R.id.contactImageView);
	 		findViewById(R.id.textViewMessage);
	  		findViewById(R.id.textViewMessageInfo);
	    	TextView textViewRecipientName = findViewById(R.id.textViewRecipient);
		 		TextView textViewNameTitle = findViewById(R.id.textViewNameTitle);
			// A non-empty id means an existing group: its name is pre-filled and the editing
			// layout is used.
			if( groupPhone.length() > 0 )
			{	
				isEditingGroup = true;

				editTextText.setText(groupName);
				
				textViewListTitle.setVisibility(View.INVISIBLE);

				// Always true at this point, since isEditingGroup was just set.
				if (isEditingGroup)
				{
					// show progress while the group members load
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle("Retrieving group");
					progressDialog.setMessage(getResources().getString(R.string.please_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
			        progressDialog.show(); 
					

					textViewListTitle.setVisibility(View.INVISIBLE);
					recipientButton.setVisibility(View.GONE);
					attachButton.setVisibility(View.GONE);
					addContactButton.setVisibility(View.GONE);
					btnCreate.setVisibility(View.GONE);
					callButton.setVisibility(View.GONE);
					contactImageView.setVisibility(View.GONE);
					textViewNameTitle.setVisibility(View.GONE);
					textViewRecipientName.setVisibility(View.INVISIBLE);

					editTextText.setEnabled(false);
					editTextText.setVisibility(View.GONE);
					textViewRecipient.setVisibility(View.GONE);
				}
				
		    	// The loader thread is handed every view hidden above together with the name field
		    	// and recipient input.
		    	Thread myThread = new GroupMembersLoaderThread(this, textViewListTitle, recipientButton, attachButton, addContactButton, btnCreate, callButton, contactImageView, textViewNameTitle, textViewRecipientName, editTextText, textViewRecipient);
		    	myThread.start();	
			}
			else
			{
		    	textViewRecipientName.setVisibility(View.INVISIBLE);
	    	}
		}

		ListView listView = findViewById(R.id.listView);
		// Scrolling the member list hides the soft keyboard.
		listView.setOnScrollListener(new HideKeyboardOnScrollListener(this, listView));
		
		AppUtils.saveUsername(this);		
	}
 	// handle contact resolution
  	final void resolveRecipient()
   	{
   		// Works in two passes. The typed text is stripped and normalized, and if that changes it
   		// in any way (case ignored) only the field is rewritten. recipientNumber then already
   		// holds the normalized value and no lookup runs. A call with unchanged text does the
   		// contact lookup.
   		String contactNumber = null;
	 	AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
  		String str = textViewRecipient.getText().toString();
  		recipientNumber = str;
		recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);

		recipientNumber = ContactResolver.normalizeNumber(instance, recipientNumber);
		recipientNumber = recipientNumber.replace(" ", "");

		// show the normalized number first; resolve on the next call
		if (str.equalsIgnoreCase(recipientNumber) == false)
   		{
   			textViewRecipient.setText(recipientNumber);
  		}
   		else
   		{
  	  		recipientPending = false;

	   		TextView messageInfo = findViewById(R.id.textViewMessageInfo);
	   		messageInfo.setTextColor(Color.WHITE);
	   		
	   		// lookupContactName returns the number itself when no contact matches, which the next
	   		// check treats as "no name".
	   		recipientName = lookupContactName(instance, recipientNumber);

	   		// The number counts as valid only when normalizing it again leaves it unchanged.
	   		if (ContactResolver.normalizeNumber(instance, recipientNumber).replace(" ","").equals(recipientNumber))
	   			lastValidNumber = recipientNumber;
	   		// No name found for the text as a number, so the text is tried as an exact display
	   		// name; "like" without wildcards only matches a name equal to the text.
	   		if (recipientName == null || recipientName.equals(recipientNumber))
	   		{	
	   			String number = recipientNumber;
		   		ContentResolver cr = getContentResolver();
		
		        String selection = "DISPLAY_NAME like ?";
	        	String[] selectionArgs = new String[] { number };
		    	Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, null);
		        
			    // Only the first matching contact is examined, and within it the first mobile-type
			    // number ends the search.
			    if (cursor.moveToFirst()) {
		
		    	    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			    	
		    	    //  get the phone number
		    	    Cursor pCur = cr.query(
		    	               Phone.CONTENT_URI,
		    	               null, 
		    	               Phone.CONTACT_ID +" = " + id, null, null);
		    	    while (pCur.moveToNext()) { 
		    	          String phone = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));

		    	          switch (pCur.getInt(pCur.getColumnIndex(Phone.TYPE)))
		    	          {	    	                 
		    	                 case Phone.TYPE_MOBILE:
		    	                     contactNumber = phone;
		    	                     break;
		    	                 default: break;
		    	          }
		    	          if (contactNumber != null) break;
		    	    }
		    	    pCur.close();
			    }
			    cursor.close();
			    
	   			// Both branches set the name to the typed text. The first also takes the contact's
	   			// mobile number and has updateRecipientView rewrite the input field.
	   			if (contactNumber != null && contactNumber.equals(recipientNumber) == false)
		   		{
		   			recipientName = recipientNumber;
		   			recipientNumber = contactNumber;
		   			updateRecipientView(true);
		   		}
		   		else
		   		{
		   			// no contact name found
		   			recipientName = recipientNumber;
		   			updateRecipientView(false);
		   		}	 			
	   		}
	   		else
	   		{
	   			updateRecipientView(false);
	   		}
	   		// Whatever path was taken, the final number is stripped of non-ASCII characters and
	   		// recorded as the last valid one.
	   		recipientNumber = AppUtils.stripNonAscii(recipientNumber);
	   		lastValidNumber = recipientNumber;
   		
   		}
     	
  	}
	 
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    // Every context-menu selection is consumed by returning true; no action is taken on the
	    // item.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    final int listviewPosition = info.position;
    	
	    findViewById(R.id.listView);
	    
  	    item.getItemId();
 		return true;
	}

 
 	public final void refreshView( )
 	{
 		// runOnUiThread lets worker threads request a list refresh; any exception from scheduling
 		// is swallowed.
 		try
 		{
   			// refresh
 			runOnUiThread(new GroupRefreshRunnable(this, this));
 		}
 		catch (Exception ex)
 		{
 			ex.getMessage();
 		}
 	}

	// Closes the "Retrieving group" progress dialog once the members are loaded.
	final void endProgressBar()
	{
		// Nulling after dismiss lets onDestroy and the Create handler check the field without
		// dismissing twice.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


 	@Override
  	protected void onStart()
   	{
  		super.onStart();
  		
   	}
	
	@Override
	protected void onStop() {
		
		super.onStop();

  	}
	@Override
	protected void onPause() {
		
		// Cleared before the superclass pause runs.
		isActive = false;
		
		super.onPause();

   	}

   @Override
    public boolean onCreateOptionsMenu(Menu menu) 
   {
	   MenuInflater inflater = getMenuInflater();
	   inflater.inflate(R.menu.group_mainmenu, menu);
	   
		// check menu
 		if (NativeService.sendMethod == 0 || NativeService.serviceEnabled)
			menu.removeItem(R.id.itemSmileys);

	   return true;
   }	
	
   // menu item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		// menu item Compose
		if (item.getItemId() == R.id.itemCompose)
		{
			// Compose empties the input, forgets the current recipient, refreshes the list and
			// opens the contact picker.
			instance.runOnUiThread(new ClearMessageInputRunnable(this));
			clearRecipient();
			refreshView();
			pickContact();			
		}

		item.getItemId();
		if (item.getItemId() == R.id.itemNewContact)
		{
			// Opens the system new-contact form; its result comes back as request 7, which handles
			// the returned contact URI like a picked one.
			Intent newContactIntent = new Intent(Intent.ACTION_INSERT);
			newContactIntent.setType(Contacts.CONTENT_TYPE);
			newContactIntent.putExtra(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, false);
			newContactIntent.putExtra("com.android.contacts.action.FORCE_CREATE", false);

			startActivityForResult(newContactIntent, 7);
		}

		// menu item Inbox
		if (item.getItemId() == R.id.itemInbox)
		{
			// Inbox just closes this screen without setting a result.
			super.finish();			
		}
   
 		return true;
	}
 
 	// onClick event
	@Override
	public void onClick(View view)
   	{
    EditText editTextMessage = null;
		
   		switch (view.getId())
   		{   			
		   case R.id.backImageView:
			   super.onBackPressed();
		   break;

  	   		case R.id.contactImageView:
  				pickContact();   			  
		   		break;
 
   			case R.id.btnAddContact:

   				// Nothing happens while no number has been resolved, even if the field holds text.
   				if (recipientNumber == null)	break;

 				// The own number is refused here because Create adds it to the member list anyway.
 				if (recipientNumber.equalsIgnoreCase(NativeService.realmDn))
 				{
 					Toast.makeText(CreateGroupActivity.this, R.string.no_need_to_add_yourself_to_the_group, Toast.LENGTH_LONG).show();
 					return;
 				}
 				
   				addContact();   			  

     			break;
			
	   		case R.id.textViewMessageInfo:
				
	 	    	// Tapping the info label focuses the name field and opens the keyboard.
	 	    	editTextMessage = (EditText) findViewById(R.id.editTextMessage);
	 	    	
			   InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			   mgr.showSoftInput(editTextMessage, 0);
			   editTextMessage.requestFocus();
			
    			break; 		

   			case R.id.btnRecipient:

 				pickContact();   			  

     			break;

    		case R.id.btnCreate: {
    			
    			final EditText editTextGroupName = findViewById(R.id.editTextMessage);
    			findViewById(R.id.autoCompleteTextViewRecipient);
     	    	findViewById(R.id.textViewRecipient);

     	    	String groupName = editTextGroupName.getText().toString();
    			
      	    	// While the name field is disabled, during loading of an existing group, Create
      	    	// does nothing.
      	    	if (editTextGroupName.isEnabled() == false)
      	    		break;

      	    	// check network connection
				if (NativeService.isNetworkAvailable(this) == false)
				{
					Toast.makeText(CreateGroupActivity.this, R.string.no_internet_connection_cannot_create_group, Toast.LENGTH_LONG).show();
					
					return;
				}
				
        		ListView listView = findViewById(R.id.listView);

        		// check if at least 1 member exists
        		if (listView.getAdapter() == null)
        		{
					Toast.makeText(CreateGroupActivity.this, R.string.add_contact_to_the_group, Toast.LENGTH_SHORT).show();
					return;
        		}        		
        		if (listView.getAdapter().getCount() == 0)
        		{
					Toast.makeText(CreateGroupActivity.this, R.string.add_contact_to_the_group, Toast.LENGTH_SHORT).show();
					return;
        		}
        		
				// check group name field
				if (groupName != null)
					groupName = groupName.trim();

				// A blank or whitespace-only name stops Create unless pendingText is non-null.
				if (groupName == null || groupName.length() == 0)
				{
					if (pendingText == null)
					{
						Toast.makeText(CreateGroupActivity.this, R.string.specify_group_name, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				MessageStore msgstore = new MessageStore(this);
		    	// Members come from the stored group-contact table, not from the list view. The
		    	// own number is appended when missing, so a group always includes its creator.
		    	List<String> members = msgstore.loadGroupContacts();

		    	// make sure the own number is a member
		    	if (members.contains(NativeService.realmDn) == false)
		    	{
		    		members.add(NativeService.realmDn);
		    	}
		    	
				// An existing id sends the group to createGroup as an update; otherwise a new id
				// is generated and the group is created.
				if (groupPhone.length() > 0 )
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();		    			
						progressDialog = null;
					}
					progressDialog = null;
					// createGroup runs on the UI thread; on false a toast shows and the screen
					// stays open with its members intact.
					if (ContactResolver.createGroup(groupPhone, NativeService.realmDn, groupName, members) == false)
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();		    			
							progressDialog = null;
						}
						
						Toast.makeText(CreateGroupActivity.this, R.string.failed_to_update_group_info, Toast.LENGTH_LONG).show();   		
						return;
					}				
					// Renames the stored conversation to the possibly edited group name.
					msgstore.updateFromName(groupPhone, groupName);
				}
				else
				{
					String guid = UUID.randomUUID().toString();
					// A random UUID with its dashes removed gives a 32-hex-character group id.
					groupPhone = guid.replace("-", "");
					
					if (progressDialog != null)
					{
						progressDialog.dismiss();		    			
						progressDialog = null;
					}

	    			progressDialog = null;
					// create group
					if (ContactResolver.createGroup(groupPhone, NativeService.realmDn, groupName, members) == false)
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();		    			
							progressDialog = null;
						}
						
						// Resetting the id makes a retry generate a fresh one and stay on the
						// create path rather than the update path.
						groupPhone = "";
						Toast.makeText(CreateGroupActivity.this, R.string.failed_to_create_group, Toast.LENGTH_LONG).show();   		
						return;
					}				
					// The new group is recorded locally only after createGroup succeeds.
					msgstore.addGroup(groupPhone, groupName);

					NativeService.loadRealmDn(this);
					
					try
					{
						String fromName = groupPhone;

   			            Time now = new Time();
						now.setToNow();
						MessageStore msgStore = new MessageStore(CreateGroupActivity.instance);
						CharSequence tStamp = (CharSequence) DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date());

						recipientNumber = groupName; 

   						UserProfile userProfile = new UserProfile(instance);

						// Owner shown as the profile display name when one is set and non-empty,
						// otherwise as the own number.
						String ownerName = NativeService.realmDn;
						if (userProfile.displayName != null && userProfile.displayName.length() != 0)
							ownerName = userProfile.displayName;
						
						// store the owner notice in the group conversation
						String sTV = getString(R.string.you_are_the_group_owner);

						String appTimeStamp = "";
						String mRealmDN = "~msgsrv~";
						 
						// Stores the "you are the group owner" notice as a message in the new
						// group's conversation, sent from the group id with the fixed realm marker
						// "~msgsrv~".
						msgStore.insertMessageWithType(null, fromName, groupPhone, "", tStamp.toString(), sTV, "", -1, 7, true, UUID.randomUUID().toString(), groupName, true, ownerName, mRealmDN, appTimeStamp, 1);
					}
					catch (Exception ex)
					{
						// Any exception here shows a toast and keeps the screen open, though the
						// group was already created and stored above.
						Toast.makeText(CreateGroupActivity.this, R.string.failed_to_send_group_invitations, Toast.LENGTH_LONG).show();   		
						return;
					}
				}
				
				Intent returnIntent = new Intent();
				
				// Only a newly created group returns its id and name; an edit returns RESULT_OK
				// with an empty intent.
				if (isEditingGroup == false)
				{
					returnIntent.putExtra("recipientphone", groupPhone);
					returnIntent.putExtra("groupname", groupName);
				}
				
				setResult(RESULT_OK, returnIntent);
				finish();
				
     			break;
    		}
    		default:
    			break;
   		}
   	}

	
	final void addContact()
	{
		// recipientNumber is normalized by this call even when only the field gets rewritten, so
		// the checks below see the normalized number.
		resolveRecipient();
		
		if (recipientNumber == null)	return;
		
		if (recipientNumber.length() == 0)	return;
		
		try
		{
			// Anything Double.parseDouble rejects, such as letters, ends the method silently.
			Double.parseDouble (recipientNumber); 
		}
		catch (Exception ex)
		{
			return;
		}
		
		// short numbers are completed on the phone number screen first
		int numDigits = 11 - recipientNumber.length();
		if ( numDigits > 0)
		{
		    Intent i = new Intent(getApplicationContext(), PhoneNumberActivity.class);
 			Bundle bundle = new Bundle();
		    bundle.putString("m11dRecipientPhone", recipientNumber);
		    bundle.putString("m11dRecipientName", recipientName);
		    i.putExtras(bundle);
		    try { 
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivityForResult(i, 17); }
		    catch (Exception ex)
		    { 
		    	Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		    }
		    
		    // The Create button is re-enabled whether or not the phone number screen could be
		    // started.
		    CreateGroupActivity.instance.runOnUiThread(new CreateButtonEnabler(this));
		    
		    return;
		}

	    // Members can only be added when a send method other than 0 is chosen.
	    if (NativeService.sendMethod == 0)
    	{
			Toast.makeText(CreateGroupActivity.this, R.string.please_change_default_sending_method_in_settings_to_internet, Toast.LENGTH_LONG).show();
			return;
    	}
    	
 		// check if network connection available
		Boolean connected = AppUtils.isNetworkConnected((Context)instance);
		if (connected == false)
		{
 			Toast.makeText(CreateGroupActivity.this, R.string.no_internet_connection_cannot_create_group, Toast.LENGTH_LONG).show();   		
			return;
		}
		
		// checkRoaming returning false is reported as the contact not using the service, and focus
		// goes back to the input.
		Boolean roaming = ContactResolver.checkRoaming(recipientNumber);
		if (roaming == false)
		{
			Toast.makeText(CreateGroupActivity.this, R.string.contact_is_not_using_inchat, Toast.LENGTH_LONG).show();
			
			AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
			textViewRecipient.requestFocus();
 			
			return;
		}
		
    	MessageStore msgStore = new MessageStore(instance);
    	   	
		// check if member is owner
		
		if (ownerNumber != null)
		{
			 if (ownerNumber.equalsIgnoreCase(NativeService.realmDn) == false)
			 {
				 if (ownerNumber.equalsIgnoreCase(recipientNumber))
				 {
					 recipientName += " (owner)";
				 }
			 }
		}
	 	// Stored in the "groupcontacts" table, which Create later reads as the member list.
	 	msgStore.addGroupContact(recipientNumber, "groupcontacts", "", recipientName, "");
	    

 		// After storing, the list is refreshed and the input is cleared and focused for the next
 		// member.
 		refreshView();
		clearRecipient();	 			
		EditText textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		textViewRecipient.requestFocus();  		 			
			
 	}
	
	private void clearRecipient()
	{
   		// Clears both static recipient fields, both text views and the contact picture.
   		recipientName = null;
		recipientNumber = null;
   			
		AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
		textViewRecipient.setText("");
  		TextView textViewRecipientName = findViewById(R.id.textViewRecipient);
   		textViewRecipientName.setText("");

   		ImageView imageContact = findViewById(R.id.contactImageView);

 		imageContact.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.new_contact));
	}
	private boolean pickContact() {
		
	    	try
	        {
	    		// Request 1 with the phone content type makes the picker return a phone-number
	    		// row; the method always returns false.
	    		pickerCancelled = false;
	    		Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	            intent.setType(Phone.CONTENT_TYPE);
	                startActivityForResult(intent, 1);
	        }
	    	catch(Exception ex)
	        {
	    		Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	        }	    	
	    	return false;
	    	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
 
		// Results for request 6 are ignored completely, before pickerCancelled is touched.
		if (requestCode == 6)
		{
			return;
		}
	    // verify result
	    if(resultCode != RESULT_OK)
	    {
	    	pickerCancelled = true;	    	
	    }
	    else
	    {	    
		    switch(requestCode)
		    {   	    
		        case 1:
		            try
		            {
		        	    // Picked contact is added as a member at once, then focus moves to the
		        	    // name field.
		        	    onContactPicked(data.getData());
				    	EditText editTextMessage = findViewById(R.id.editTextMessage);
				    	editTextMessage.requestFocus();
		            	
		            }
		            catch (Exception ex)
		            {
		            	Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
		            }

		            break;
		            
		        case 7:
	            try
	            {
	        	    onContactPicked(data.getData());	        
	            }
	            catch (Exception ex)
	            {
	            	Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	            }

	            break;

		        case 8:		        	
		            // retrieve number
	            try
	            {
		        	// Request 8 fills the input and recipient fields with the returned number
		        	// without adding a member; an empty value reopens the picker.
		        	String recipient = data.getStringExtra("recipient");
		        	if (recipient.equalsIgnoreCase(""))
		        	{
		        		pickContact();
		        		return;
		        	}
		 			AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
				   	textViewRecipient.setText(recipient);
					
					recipientNumber = recipient;
					recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
					lastValidNumber = recipientNumber;
						
					recipientName = lookupContactName(this, recipientNumber);
					
					// An empty name makes updateRecipientView clear the name label.
					if (recipientName == null)	recipientName = "";
					updateRecipientView(false);
					refreshView();
		        	
	            }
	            catch (Exception ex)
	            {
	            	Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	            }
		            break;
		            
		        case 13:
		            // insert the chosen smiley at the cursor position
		        	try
		        	{
		        		if (data.hasExtra("key"))
		        		{
		                       // "key" is a Unicode code point; Character.toChars gives one char,
		                       // or two for code points above the Basic Multilingual Plane.
		                       int key = data.getExtras().getInt("key");

		                       EditText editTextMessage = findViewById(R.id.editTextMessage);
		                       
		                       String text = editTextMessage.getText().toString();
		                       
		                       char[] mValues = Character.toChars(key);
		                     			                                              		
		                       String unicodeChar = new String(mValues);
		                       
		                       String start = text.substring(0, insertPosition);
		                       String end = text.substring(insertPosition);
		                       
		                       // Example: text "hithere" with insertPosition 2 and a one-char
		                       // smiley. "i" is not a space, so start becomes "hi " and the
		                       // position grows by 1 + 1 + 1 to 5. The text is "hi " + smiley + "
		                       // there", with the cursor index at the start of "there".
		                       if (start.length() > 0)
		                       {
		                    	   String lastchar = start.substring(start.length()-1, start.length());
 		                    	   if (lastchar.equals("\n") == false && lastchar.equals(" ") == false)
		                    	   {
		                    		   start += " ";
		                    		   insertPosition += unicodeChar.length() + 1 + 1;
		                    	   }
		                    	   else
		                    			   insertPosition += unicodeChar.length() + 1;
							  }
							  else
								  insertPosition += unicodeChar.length() + 1;
							  String str = start + unicodeChar + " " + end;
							  // The combined text goes through AppUtils.applyEmoji before it
							  // replaces the field.
							  editTextMessage.setText(AppUtils.applyEmoji(this, str));

							  Handler mHandler = new Handler();
								// Scrolling waits 100 ms so it runs after the new text has been
								// laid out.
								mHandler.postDelayed(new ScrollToEndRunnable(this), 100);

						}
					}
					catch (Exception ex)
					{
						Toast.makeText(this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
					}
					break;

		        case 17:
		            // completed number from the phone number screen
	            try
	            {
		        	// The completed number is put in the recipient field and added as a member.
		        	String fullNumber = data.getStringExtra("returnKey1");
		        	// A non-empty completed number goes into the input and addContact runs again,
		        	// which re-resolves it from the field; an empty one does nothing.
		        	if (!fullNumber.equals(""))
		        	{
		 				AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
				   		textViewRecipient.setText(fullNumber);
				   		addContact();
		        	}
	            }
	            catch (Exception ex)
	            {
	            	Toast.makeText(CreateGroupActivity.this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
	            }
		            break;

		        default:
		        	break;
		    }
	    }
	
	}

	private static String lookupContactName(Context context, String pPhoneNumber)
	{
	    // Returns "" for an empty number, the number itself when no contact matches or a step
	    // fails, and otherwise a display name.
	    String contactName = null;
 	    AppUtils.releaseSipResources();
		if (pPhoneNumber.length() == 0)
		{
			return "";
		}
	 	String dummystr = "Number is: " + pPhoneNumber;
 	    AppUtils.releaseSipResources();
	    Uri phoneUri = null;
 	    try
	    {    
		    AppUtils.releaseSipResources();
		    phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pPhoneNumber));
	    }
	    catch (Exception ex)
	    {
	    	ex.getMessage();
	 	    AppUtils.releaseSipResources();
	    	return pPhoneNumber;
	    }
	    Cursor cursor = null;

      try
	    {	    	
	        
	          if (context == null) 
	          { 
	 	    	    AppUtils.releaseSipResources();
	        	  return pPhoneNumber; }
	    	    AppUtils.releaseSipResources();
	    	    // Queries through the application-wide resolver; the context is only checked for
	    	    // null.
	    	    ContentResolver resolver = HoudiniApplication.getResolver();
	    	    AppUtils.releaseSipResources();
	    	    cursor = resolver.query(phoneUri, new String[]{
	    	        ContactsContract.PhoneLookup._ID,
	    	        ContactsContract.PhoneLookup.DISPLAY_NAME,
	    	        ContactsContract.PhoneLookup._ID,
	    	        ContactsContract.PhoneLookup.NUMBER,
	    	        }, null, null, null);

	        if (cursor != null && cursor.getCount() > 0) 
	        {
	        
	          // A row whose stripped number equals the input wins at once. Otherwise the name of
	          // the last row with any non-empty number is kept, since "".length() is 0.
	          while(cursor.moveToNext())
	          {	        	  
	        	  String normPhone = AppUtils.stripPhoneFormatting(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER)));
	
 	        	  if (normPhone != null)
	        	  {
	        		  if (normPhone.equals(pPhoneNumber))
		        	  {
	        			  contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        			  break;
		        	  }
	        		  else if (normPhone.length() > "".length())
	        		  {
	        			  contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        			  // continue
	        		  }
	        	  }	        		    
	          }
	        }
	        
	    }
	    catch (Exception ex)
	    {
	    	ex.getMessage();
	 	    AppUtils.releaseSipResources();
	    }
		finally
	    {
		    // Cursor is closed whether the query succeeded or threw.
		    if (cursor != null)
		    {
		    	cursor.close();
		    	cursor = null;
		    }
	    }

		if (contactName != null) pPhoneNumber = contactName;
			 
	    return pPhoneNumber;
	    }		

	
	
	private void onContactPicked(Uri uri)
    {

        // managedQuery hands the cursor's lifetime to the activity, so it is not closed here.
        Cursor cursor = this.managedQuery(uri, null, null, null, null);

        if (cursor.moveToFirst())
        {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));

            String number = cursor.getString(cursor.getColumnIndex(Phone.DATA1));
            
            // Every non-digit is removed, so "+1 555-0100" becomes "15550100" and a leading plus
            // is lost.
            number = number.replaceAll("[^0-9]", "");
        	
        	recipientName = name;
        	recipientNumber = number;
        	lastValidNumber = recipientNumber;			        		
			
        	// With a name present, the field gets the number, which addContact then resolves from
        	// the field.
        	updateRecipientView(true);
			addContact();

        }
        
     	// Set even after a successful pick.
     	pickerCancelled = true;

    }	
	
    /**
     * Shows the current recipient: photo, name label and, when pCreateAllowed, the number in the
     * input field.
     */
    private void updateRecipientView (Boolean pCreateAllowed)
    {
    	
		AutoCompleteTextView textViewRecipient = findViewById(R.id.autoCompleteTextViewRecipient);
    	TextView textViewRecipientName = findViewById(R.id.textViewRecipient);
		ImageView contactImage = findViewById(R.id.contactImageView);
    	  
        // Formatting is stripped in place and the result recorded as the last valid number.
        if (recipientNumber != null)
        {
    		recipientNumber = AppUtils.stripPhoneFormatting(recipientNumber);
    		lastValidNumber = recipientNumber;
            
        }
        
    	
    	// Contact photo if one exists for the number, otherwise the default new-contact picture.
    	Bitmap bmpImage = MessageStore.loadContactPhoto(recipientNumber);
    	if (bmpImage != null)
    		contactImage.setImageBitmap(bmpImage);
    	else
     		contactImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.new_contact));
    	contactImage.setVisibility(View.VISIBLE);
   		
     	if (recipientName != null && recipientName != "")
    	{
    		textViewRecipientName.setText(recipientName);
    		// A name equal to the number is hidden; while editing a group the label's visibility
    		// is left unchanged.
    		if (recipientName.equalsIgnoreCase(recipientNumber))
    			textViewRecipientName.setVisibility(View.INVISIBLE);
    		else if (isEditingGroup == false)
    			textViewRecipientName.setVisibility(View.VISIBLE);
    		
    		if (pCreateAllowed)
    		{
        		if (recipientNumber != null)
        			textViewRecipient.setText(recipientNumber);
        		else
        			textViewRecipient.setText("");
    		}
    	}
    	else
    	{
    		textViewRecipientName.setText("");
    		// Without a name, the label is cleared and the input is emptied only when
    		// pCreateAllowed.
    		if (pCreateAllowed)
    			textViewRecipient.setText("");
    	}
    }
	
	public void onRemoveContactClick(View view)
	{
 		ListView listView = findViewById(R.id.listView);
		
    	// Each remove button's tag must be ContentValues carrying the member's "did".
    	ContentValues address = (ContentValues) view.getTag();
    	
    	String 	did = address.getAsString("did");

		MessageStore msgstore = new MessageStore(instance);
    	msgstore.removeGroupContact(did);
		// refresh listview
 		refreshView();
		
	}

	public void onResendPopupClick(View menuItem) {
		// Opens the context menu for the given view; onContextItemSelected takes no action on its
		// items.
		openContextMenu(menuItem);
	}
	
	
	@Override
	protected void onDestroy() {
		
		if (activeInstanceKey.equals(instanceKey)) AppUtils.isChatOpen = false;

		// Static recipient fields are cleared when they still hold the last valid number, so they
		// do not carry into the next instance.
		if (lastValidNumber != null )
 			if (recipientNumber != null)
 				if (lastValidNumber.compareToIgnoreCase(recipientNumber) == 0)
 				{
 					recipientName = "";
 					recipientNumber = "";
 				}

       	// Stops the timer if one was set.
       	if (timer != null) timer.cancel();
		
		super.onDestroy();
		
		// Dismissing a still-open spinner here keeps the dialog from outliving the destroyed
		// activity.
		if (progressDialog != null)
		{
			progressDialog.dismiss();		    			
			progressDialog = null;
		}

  	}
	 
	@Override
	protected void onResume() {
		isActive = true;
		try
		{
			// Theme reapplied only when the stored font size differs from the one used in
			// onCreate; any failure falls back to the small phone style.
			if (new Preferences(this).getFontSize().getStyleRes() != fontStyle.getStyleRes())
				getTheme().applyStyle(new Preferences(this).getFontSize().getStyleRes(), true);
		}
		catch (Exception ex)	{   	getTheme().applyStyle(R.style.FontStyle_PhoneSmall, true );	}

		super.onResume();
	}

}
