/*
 * Shows the app's inbox screen, which holds either the chat thread list (filterMode 0) or the call
 * history (filterMode 1) in one ListView, with call-direction filters, a search field, swipe tab
 * switching, and menus that start compose, group, contact, call and settings activities. onCreate
 * applies the font-size theme, starts NativeService when needed, routes launch extras to a chat or
 * to the call tab, and schedules the delayed sync and update-check tasks. onResume wires every
 * listener, refreshes the list and registers the local broadcast receivers, and onPause
 * unregisters them. Static fields such as instance, foreground, context and resumed expose the
 * current activity to helper runnables and listeners, which call back into refreshInbox,
 * refreshFiltered, loadThreads and filterThreads. filterMode and filterType are the shared state
 * that decide what a refresh loads and which menu items appear.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.todddavies.components.progressbar.ProgressWheel;

import java.util.Timer;

/**
 * One onClick handles the tab, filter, header, status-bar and search views by view id; onResume
 * registers this activity as the click listener on those views after each possible layout
 * re-inflation.
 */
public class InboxActivity extends MyActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the static updateStatusBar and the status-bar wiring in onResume look up
     * their views through it.
     */
    public static InboxActivity instance = null;
    public static String updateVersion = null;

    /**
     * Font-size profile the theme was built with; onResume compares it with the current preference
     * to decide whether the style must be re-applied and the layout inflated again.
     */
    FontSize screenSize = FontSize.PhoneSmall;
    /**
     * 0 for the chat tab and 1 for the call tab; written by onCreate and selectTab, and read by
     * refreshInbox, onBackPressed, the menus and the delete confirmations.
     */
    public int filterMode = 0;
    /**
     * Call filter code passed to RefreshListFilteredRunnable and CallLogActivity: -1 for the all
     * button, 53 incoming, 52 outgoing, 51 missed and 54 no answer, as onClick sets them.
     */
    public int filterType = -1;
    /**
     * Read by SyncAccountRunnable when the deferred session work runs.
     */
    boolean removeIt = false;
 
    /**
     * One detector is the touch listener of both the list and the empty-space view, so handleSwipe
     * can read the last gesture from either.
     */
    final SwipeDetector swipeDetector = new SwipeDetector();
    
    /**
     * Registered in onResume only when SIP is enabled; the roaming receiver below is registered on
     * every resume, and onPause unregisters both.
     */
    private BroadcastReceiver sipStatusReceiver = new ServiceStateReceiver(this);
    private BroadcastReceiver roamingStatusReceiver = new InboxWifiRoamingReceiver(this);    
    Timer timer;
    
    /**
     * Set in onCreate and onResume and reset to null in onDestroy, so other classes can tell
     * whether a live inbox exists.
     */
    public static Context context = null;
    public static Boolean updateDialogShown = false;
	public static String updateUrl = null;
	public static String pendingText = "";
    /**
     * Assigned first in onCreate; onBackPressed, updateMenuIcon and most dialogs resolve views and
     * string resources through it rather than through this.
     */
    public static InboxActivity foreground = null;
	/**
	 * True from onResume until onPause or onStop clears it.
	 */
	public static Boolean resumed = false;    

    @Override
    public void onCreate( Bundle savedInstanceState) {
    	
    	// Must precede everything else here, because code reached during creation resolves views
    	// and resources through foreground.
    	foreground = this;
    	    	
        //theme:
        try {        
        	// The style is applied before super.onCreate and setContentView so the inflated views
        	// pick up the chosen font size; both branches below inflate the same layout and differ
        	// only in how the preference is compared.
        	getTheme().applyStyle( new Preferences( this ).getFontSize().getStyleRes(),  true );
            screenSize = new Preferences( this ).getFontSize();
            if( (new Preferences( this ).getFontSize() == FontSize.PhoneMedium)|| (new Preferences( this ).getFontSize() == FontSize.PhoneLarge) ){
            	super.onCreate( savedInstanceState );
            	requestWindowFeature( Window.FEATURE_NO_TITLE );
            	setContentView( R.layout.inbox_modern);
            }else{
            	super.onCreate( savedInstanceState );
            	requestWindowFeature( Window.FEATURE_NO_TITLE );
            	setContentView( R.layout.inbox_modern );            	
            }
        } catch( Exception ex ) { 
        	// If reading the font preference throws, the small phone style is used so the activity
        	// still gets a theme and a layout.
        	getTheme().applyStyle( R.style.FontStyle_PhoneSmall,  true );
        	super.onCreate( savedInstanceState );
	        requestWindowFeature( Window.FEATURE_NO_TITLE  );
	        setContentView( R.layout.inbox_modern );                
        }
                       
        //fetch device identifier:
        AppUtils.getDeviceIdentifier(this);
        
        try {
            // Shares the default preferences with HoudiniMmsActivity through its static field; a
            // failure is reported to the crash reporter after media resources are released, and
            // creation continues.
            com.eldetor.pro.mms.HoudiniMmsActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);            	
        } catch ( Exception ex ) { 
        	ex.toString();
        	AppUtils.releaseMediaResources();
        	Crittercism.logHandledException(ex);
        }
       
        //store instance
        instance = this;
        context = this;
      
        //start the native service if it is not running yet
        if (NativeService.context == null) {        
	    	Intent servintent = new Intent( InboxActivity.this, NativeService.class );
	    	servintent.putExtra("autostarted", false);
	    	startService(servintent);
        }
        
        //set the contact resolver app context:
        ContactResolver.appContext = this;       
        
        //pass the user to the crash reporter once the EULA has been accepted:
        SharedPreferences p2 = PreferenceManager.getDefaultSharedPreferences( this );
        // The EULA flag defaults to "no", so the user name goes to the crash reporter only after
        // an explicit acceptance.
        String eulaAccepted = p2.getString( "acceptedeula", "no" );
        if( eulaAccepted.equals("yes")){            	
          	Crittercism.setUsername(NativeService.realmDn);
        }

        //verify GCM is supported
        
        try {
        	// checkDevice throws on a device that cannot use GCM; the exception becomes a long
        	// toast and creation goes on without push support.
        	GCMRegistrar.checkDevice(this);	
        } catch (Exception ex) { 
			Toast.makeText( this, R.string.your_os_does_not_support_gcm, Toast.LENGTH_LONG ).show();
        }

              
        //open the call tab or the chat thread of the recipient passed in the extras:
    	Bundle extras = getIntent().getExtras();
    	// 0 opens the chat tab and 1 the call tab; a "missedcall" extra wins over a "recipient"
    	// extra when both are present.
    	int initialTab=0;
        if( ( extras != null) && ( extras.containsKey( "missedcall" ) ) ) {
        	initialTab=1;
        } else if( ( extras != null ) && ( extras.containsKey( "recipient" ) ) ) {        	
	        String nextRecipient = extras.getString( "recipient" );
	        // A null or empty recipient leaves the inbox showing its normal chat tab.
	        if(nextRecipient == null || nextRecipient.length() <= 0 ) {
	        	//do nothing
	        } else {
	        	final String recipient = nextRecipient;	   

	          	Intent intent = new Intent(getBaseContext(), HoudiniMmsActivity.class );
	        	intent.putExtra( "recipient", recipient );
	        	// The recipient doubles as the group name because no display name comes with the
	        	// launch extras.
	        	intent.putExtra( "groupname", recipient );
	        	intent.putExtra( "isgroup", false );
	        	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );                	
	        	
	        	// With "fromoutside" the inbox finishes itself, starts the chat directly and
	        	// returns, so none of the sync, rating or tab setup below runs for this instance;
	        	// otherwise the chat opens on top of the inbox and reports back under request code
	        	// 10.
	        	if(extras.containsKey( "fromoutside" ))
	        	{
	            	finish();
	            	intent.putExtra("fromoutside", 1);
	            	
	            	startActivity(intent);
	            	return;
	        	}
	        	else
	        	{	            		
	        		startActivityForResult(intent,10);
	        	}	            	
	        }
        }
        
        final String s = eulaAccepted;

        // SyncAccountRunnable runs 100 ms later on this thread's looper and receives the EULA
        // answer; it also reads the removeIt field when it runs.
        new Handler().postDelayed( new SyncAccountRunnable(this, s), 100);
        // Queues the version check after 200 ms and the update dialog after 2 s on new handlers
        // bound to this thread.
        scheduleDelayedActions(this);
        
        // The rating prompt needs both counters in the "apprater" preferences and is skipped for
        // good once "dontshowagain" is true.
        SharedPreferences rateprefs = getSharedPreferences("apprater", 0);
            
        /* Rate Dialog */
        if (rateprefs.getBoolean("dontshowagain", false))
        {
        	//dont show again:
        } 
        else
        {
        	SharedPreferences.Editor editor = rateprefs.edit();      
        	long sentCount = rateprefs.getLong("sent_count",0L);
            long rcvCount = rateprefs.getLong("received_count",0L);
            // Both thresholds must hold: 30 sent and 29 received messages do not open
            // RateActivity, while 30 and 30 do.
            if((sentCount>=30) && (rcvCount>=30))
            {
            	Intent ratecall = new Intent( this, RateActivity.class);
            	startActivity(ratecall);
            }      
            editor.commit();
        }
        
        // tab and filter buttons:
        ImageButton threadBtn = ( ImageButton ) findViewById( R.id.tabChat );
        ImageButton missedBtn = ( ImageButton ) findViewById( R.id.tabVoice );
        ImageButton allBtn = ( ImageButton ) findViewById( R.id.tabFilterAll );
        ImageButton inBtn = ( ImageButton ) findViewById( R.id.tabFilterMissed );
       	ImageButton searchBtn = ( ImageButton ) findViewById( R.id.btnSearch );
        TextView listTitle = ( TextView ) findViewById( R.id.textViewListTitle );
        LinearLayout Ll=findViewById(R.id.filterLayout);
        // In the call branch the filter row's height is set to WRAP_CONTENT so the direction
        // filters become visible; in the chat branch it keeps its layout height.
        RelativeLayout.LayoutParams Rlp=(RelativeLayout.LayoutParams)Ll.getLayoutParams();
        if(initialTab!=1)
        {
        	threadBtn.setSelected( true );
        	allBtn.setSelected(true);
        	listTitle.setText( getString( R.string.title_chats ) );        	
            threadBtn.setSelected( true );
        }
        else
        {
        	missedBtn.setSelected( true );
        	threadBtn.setSelected( false );
        	allBtn.setSelected(false);
        	inBtn.setSelected(true);        	
        	listTitle.setText( getString( R.string.title_calls ) );
        	// The call tab opens on the missed filter (51), matching the missed button selected
        	// just above.
        	filterMode = 1;	            	
        	filterType = 51;	            	
        	Rlp.height=LayoutParams.WRAP_CONTENT;
        	// Clears the missed-call notification because the user is now looking at the call
        	// list.
        	cancelMissedNotification();
        }
        searchBtn.setSelected( false );
        
        AppUtils.showUnlimitedWifiDialog(this, false);
    }
    
    /**
     * Cancels notification 455, the one cleared whenever the call tab is shown; if the
     * notification service call throws, SIP resources are released instead.
     */
    private void cancelMissedNotification() {
    	try { 
    		NotificationManager nm = ( NotificationManager ) getSystemService(Context.NOTIFICATION_SERVICE);
    		nm.cancel( 455 );          		
    	} catch( Exception ex ) { 
    		ex.getMessage();
    		AppUtils.releaseSipResources();
    	}
    }
    
    /**
     * Does nothing unless an inbox instance exists and AppUtils.isSyncing is set, which onResume
     * does before starting ResumeRefreshThread and onDestroy undoes.
     */
    public static void updateStatusBar() {
    	//update bottom progress message wheel:
        if( (instance != null) && ( AppUtils.isSyncing ) ) {            
            ProgressWheel pw = ( ProgressWheel ) instance.findViewById( R.id.progressBar );
            TextView statusText = ( TextView ) instance.findViewById( R.id.textViewStatusBuy );
            TextView statusText2 = ( TextView ) instance.findViewById(R.id.textViewStatusLeft );
            TextView statusText3 = ( TextView ) instance.findViewById(R.id.textViewStatusRight );
            RelativeLayout footerLayout = ( RelativeLayout ) instance.findViewById(R.id.footerLayout );
                   
            // Offline, the retry delay of NativeService is reset to 1, and hiding the three status
            // texts and redrawing the wheel are posted to their views' threads; online, a
            // StorageUsageThread takes over the wheel, texts and footer.
            if ( !AppUtils.isNetworkConnected(foreground)) {
            	NativeService.retryDelay = 1;
            	statusText.post( new HideViewsRunnable(statusText,statusText2, statusText3));
            	pw.post(new WheelInvalidator(pw));
            	pw.postInvalidate();
            } else { 
            	StorageUsageThread rainbowAnim = new StorageUsageThread( pw, statusText, statusText2, statusText3, footerLayout);
	            rainbowAnim.start();          
            }
        }
    }
    
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo info ) {
        if( v.getId() == R.id.imageViewAction ) {
        	menu.add( 0, 1004, 0, R.string.new_message );
        	menu.add( 0, 1007, 0, R.string.group_message );
        	menu.add( 0, 1005, 0, R.string.multi_message );
        	menu.add( 0, 1011, 0, R.string.call_by_phone );
        	menu.add( 0, 1006, 0, R.string.invite_buddy );
        }
        
        //add items to menu imageViewMenu
        if( v.getId() == R.id.imageViewMenu ) {
        	menu.add( 0, 1000, 0, R.string.premium_status );
        	// Reconnect is offered only with SIP enabled, and mark-all-read only in the chat tab.
        	if( NativeService.sipEnabled ) {
        		menu.add( 0, 1013, 0, R.string.reconnect_voip );
        	}
        	menu.add( 0, 1002, 0, R.string.new_contact );
        	if( filterMode == 0 ) {
        		menu.add( 0, 1010, 0, R.string.markAllAsRead );
        	}
        	menu.add( 0, 1008, 0, R.string.delete_all );
        	menu.add( 0, 1001, 0, R.string.settings );
        	menu.add(  0, 1009 , 0, R.string.quit);        	
        } 
        
        super.onCreateContextMenu( menu, v, info );
    }
    
    //Close the search field or go back to the chat tab first:
    @Override
    public void onBackPressed() {
    	
    	// Back first closes an open search field, then returns from the call tab to the chat tab,
    	// and only from the chat tab with no search open leaves the activity.
    	EditText searchEt = ( EditText ) foreground.findViewById( R.id.textViewSearch );
    	
    	if (searchEt.getVisibility() == View.VISIBLE) {
    		toggleSearch(); //Show normal Title bar
    	} else { 
	    	if (filterMode == 1) {   	
	    		selectTab(0); //Switch back to the chat tab
	    	} else {  
	    		super.onBackPressed();
	    	}
    	}
    }
    
    /**
     * Two separate handlers on the calling thread: PeriodicUpdateCheckTask gets the
     * VersionCheckTask and its own handler after 200 ms, UpdateDialogTask gets its handler after
     * 2000 ms.
     */
    static void scheduleDelayedActions( InboxActivity activity ) {
    	VersionCheckTask action = new VersionCheckTask( activity );
    	Handler handler = new Handler();
    	handler.postDelayed( new PeriodicUpdateCheckTask( activity, action, handler ), 200 );
    	Handler handler1 = new Handler();
    	handler1.postDelayed( new UpdateDialogTask( activity, handler1 ), 2000 );
    }
        
    /**
     * Used by both quit paths so that neither the native service nor the GCM service keeps running
     * after the user quits.
     */
    final void stopServices()
    {
    	stopService( new Intent( this, com.eldetor.pro.mms.NativeService.class ) );	
    	stopService( new Intent( this, com.eldetor.pro.mms.GCMIntentService.class ) );    	
    }
    
    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // Header-icon menus carry no adapter info, so menuInfo is null for them; the first switch
        // handles their ids before the null check, and row actions return false without info.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
        switch( item.getItemId() ) {        
	        case 1000:
	        	showPremiumStatus();
	        	return true;
	        	
	        case 1008:
	        	confirmDeleteAll();
	            return true;
	            
	        case 1001:
	        	openPreferences();
	        	return true;
	        	
	        case 1002:
	        	addNewContact();	        
	        	return true;
	        	
	        case 1004:
            	
            	//open Compose Activity:
            	final Intent intent3 = new Intent( getBaseContext(), HoudiniMmsActivity.class);
            	// An empty recipient opens the compose screen for a new chat; its result returns
            	// under request code 10 like every chat launch here.
            	intent3.putExtra("recipient","");
            	intent3.putExtra("isgroup",0);
            	intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivityForResult(intent3,10);
            	
	        	return true;
	        	
	        case 1005:
	        	// open multi-message activity:

            	final Intent intent6 = new Intent( getBaseContext(), HoudiniMmsManyActivity.class);
            	intent6.putExtra("recipient","");
            	intent6.putExtra("isgroup",0);
            	intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivityForResult(intent6,10);

	        	return true;
	        	     	     	        	
	        case 1010:
	            markAllRead( null );
	            return true;

	        case 1007:
            	//Start the Activity:
            	final Intent intent4 = new Intent( getBaseContext(), CreateGroupActivity.class);
            	intent4.putExtra("recipient","");
            	intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	
            	// Request code 2 makes onActivityResult open the new group's chat when the group
            	// screen returns a "recipientphone".
            	startActivityForResult(intent4, 2);
	        	
	        	return true;
	            	            
	        case 1006:
            	final Intent intent2 = new Intent( getBaseContext(), HoudiniActivity.class);
            	intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent2);            	
            	return true;
            	
	        case 1013:
            	// The toast is shown before the SIP stack restart; any exception from either is
            	// swallowed.
            	try { 
	        		Toast.makeText( foreground, R.string.reconnect_voip, Toast.LENGTH_SHORT).show();
	        		AppUtils.restartSipStack();
            	} catch( Exception ex ) { }
	        	return true;
	        	
	        case 1011:
	            // With SIP enabled the in-app numberpad opens; otherwise AppUtils.callNumber is
	            // called with an empty number.
	            if( NativeService.sipEnabled ) {
	            	openNumberpad();
	            } else {
	            	AppUtils.callNumber( this, "" );
	            }
	        	return true;
	        	
	        case 1009:
	        	//close connections and exit
	        	
		       	stopServices();
	        	
	        	 MessageStore.loading = true;
	        	 MessageStore.getNameCache().clear(); //Clear name cache
	        	 try { MessageStore.getPhotoCache().clear(); } catch( Exception ex ) { }; //clear photocache 
	        	 
	        	 try { 
	        		 
	        		 MessageStore.loaderThread.interrupt(); //stop loader thread
	        		 
	        	 } catch( Exception ex ) { }

	        	finish();	        	
	        	
	        	return true;
        }
        
        if( menuInfo == null ) {
        	return false;
        }
        // Adapter items are ContentValues rows, so every row action reads its columns by name from
        // the item at this position.
        int position = menuInfo.position;
        
        ListView lv = ( (ListView) findViewById( R.id.listView )); 
        
        switch( item.getItemId() ) {
        
            case 0: 
                // Sent rows carry "recipient" and received rows carry "sender"; a row with neither
                // yields false and no chat is opened.
                ContentValues cv = (ContentValues)lv.getAdapter().getItem(position);
            	String recipient = cv.getAsString( "recipient" );
            	
            	if(recipient == null) {
            		recipient = cv.getAsString("sender"); //received         		
            		if( recipient == null || recipient.length() == 0 ) {
            			return false;
            		}
            	} 
               	Intent intent1 = new Intent(getBaseContext(), HoudiniMmsActivity.class);
            	intent1.putExtra("recipient",recipient);
               	intent1.putExtra( "groupname", cv.getAsString("fromname") );
            	intent1.putExtra("isgroup", cv.getAsInteger("isgroup"));
            	intent1.putExtra("msg", "test");
            	intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	
            	startActivityForResult(intent1,10);            	           
                return true;
                  
            case 1:
            	
            	// The "recipient" read here feeds the chat-mode dialogs; in call mode the rows are
            	// deleted by "threadid" instead.
            	ContentValues cv1 = (ContentValues) lv.getAdapter().getItem( position );
            	recipient = cv1.getAsString("recipient");
                       	
            	//delete attachments as well?
            	if( filterMode == 0 ) { 
            		cv1.getAsInteger("isgroup").intValue();        		            
        			// A MessageStore is constructed with the base context before the static
        			// hasAttachments query; the media-preview case does the same.
        			new MessageStore( getBaseContext() );
        			if( MessageStore.hasAttachments( recipient, false ) ) {       			

                    	// Three-way choice when the thread has attachments: Yes and No each pass
                    	// the recipient to their own listener, and the neutral button only
                    	// cancels.
                    	new AlertDialog.Builder(InboxActivity.this)
                        .setTitle(foreground.getResources().getString(R.string.deleting_all_messages))
                        .setMessage(foreground.getResources().getString(R.string.delete_attachments_too))
                        .setPositiveButton(foreground.getResources().getString(R.string.yes), new EnableOptionClickListener(this, recipient))
                        .setNegativeButton(foreground.getResources().getString(R.string.no), new RemoveOptionClickListener(this, recipient))
                        .setNeutralButton(foreground.getResources().getString(R.string.cancel), new CancelDialogClickListener(this))
                        .show();
    	
                	} else {
    			
                		// Without attachments a plain yes/no confirmation is enough.
                		new AlertDialog.Builder( this )
                		.setTitle(  foreground.getResources().getString(R.string.deleting_all_messages )  )
                		.setMessage( foreground.getResources().getString( R.string.are_you_sure ) )
                		.setPositiveButton(foreground.getResources().getString(R.string.yes), new RemoveOptionAltClickListener(this, recipient))
		            	.setNegativeButton(foreground.getResources().getString(R.string.no), new DismissAlertListener(this)).show();
	            	}
        		}
        		if( filterMode == 1 ) {
        	        // The filter type is captured when the dialog is built, so a later filter
        	        // change does not alter what Yes deletes. Call rows are deleted by their
        	        // thread: received calls have no recipient.
        	        final int ft = filterType;	        
        	        new AlertDialog.Builder(this)
        	        .setTitle( foreground.getResources().getString(R.string.delete) )
        	        .setMessage( foreground.getResources().getString(R.string.are_you_sure) )
        	        .setPositiveButton( foreground.getResources().getString(R.string.yes ), new ConfirmDeleteListener(this, ft, cv1.getAsString("threadid")))
    	            .setNeutralButton(foreground.getResources().getString( R.string.cancel ), new DismissClickListener(this)).show();
                }
            	return true;     
            	
            case 2:
            	// The number comes from "recipient", falling back to "threadid" for call rows.
            	ContentValues cvContact = (ContentValues) lv.getAdapter().getItem( position );
            	String contactNumber = cvContact.getAsString( "recipient" );
            	if( contactNumber == null ) {
            		contactNumber = cvContact.getAsString( "threadid" );
            	}
            	Long contactId = MessageStore.getContactId( contactNumber );
            	// getContactId returns -1 when no contact matches; the system "show or create"
            	// screen then opens with a tel: URI for the number.
            	if( contactId.longValue() == -1L ) {
            		//no contact yet: show or create one
            		try {
            			Intent showIntent = new Intent();
            			showIntent.setAction( "com.android.contacts.action.SHOW_OR_CREATE_CONTACT" );
            			showIntent.setData( Uri.fromParts( "tel", contactNumber, null ) );
            			startActivityForResult( showIntent, 0 );
            		} catch( Exception ex ) {
            			Toast.makeText( this, ex.getMessage(), Toast.LENGTH_SHORT ).show();
            		}
            		return true;
            	}
            	try {
            		Intent editIntent = new Intent( Intent.ACTION_EDIT );
            		// An existing contact opens for editing at the contacts content URI plus its
            		// id, for example id 42 gives ".../contacts/42"; both branches use request
            		// code 0, so returning clears the name and photo caches and refreshes the
            		// list.
            		editIntent.setData( Uri.parse( ContactsContract.Contacts.CONTENT_URI + "/" + contactId ) );
            		startActivityForResult( editIntent, 0 );
            	} catch( Exception ex ) {
            		Toast.makeText( this, ex.getMessage(), Toast.LENGTH_SHORT ).show();
            	}
            	return true;
                	
            //non-standard action:
            case 1012:            
                // Marks only this row's thread as read by passing its recipient, or its thread id
                // when the recipient is null, to markAllRead.
                ContentValues cv2 = (ContentValues)lv.getAdapter().getItem( position );
            	String recipient1 = cv2.getAsString( "recipient" );
            	if( recipient1 == null ) {
            		recipient1 = cv2.getAsString( "threadid" );
            		if( recipient1 == null || recipient1.length() == 0 ) {
            			return false;
            		}
            	}
                markAllRead( recipient1 );
                return true;
                
            case 3:
            	try { 
                    ContentValues cv5 = (ContentValues)lv.getAdapter().getItem(position);
            		// Received rows have no "recipient"; "senderfrom" is tried next, and a row
            		// with neither ends silently with true.
            		String palu = cv5.getAsString("recipient");
            		if (palu ==null)  { //received 
            			palu = cv5.getAsString("senderfrom");
                		if( palu == null ){            		
                			return true;
                		}             		
                	}
            		AppUtils.callNumber( this, palu );            		
            	} catch( Exception ex ) { 
            		Toast.makeText( this, R.string.failed_to_make_the_call, Toast.LENGTH_LONG).show();
            	}
            	return true;
            	
            case 9:
            	try { 
                    ContentValues cv5 = (ContentValues)lv.getAdapter().getItem(position);
            		String palu = cv5.getAsString("recipient");
            		if (palu ==null)  { //received 
            			palu = cv5.getAsString("senderfrom");
                		if( palu == null ){            		
                			return true;
                		}             		
                	}
            		// Opens CustomMenuActivity with the row's number and its "fromname"; a failure
            		// reuses the call-failure message.
            		Intent i1 = new Intent( foreground, CustomMenuActivity.class );
            	    i1.putExtra( "recipient", palu );
            	    i1.putExtra( "recipientNameNumber", cv5.getAsString("fromname") );
            	    startActivity(i1);        	             		
            	} catch( Exception ex ) { 
            		Toast.makeText( this, R.string.failed_to_make_the_call, Toast.LENGTH_LONG).show();
            	}
            	return true;
            	
            case 5:
            	final ContentValues cv3 = (ContentValues)lv.getAdapter().getItem(position);
            	String palu2 = cv3.getAsString("recipient");
            	if( palu2 == null ) {
            		palu2 = cv3.getAsString("senderfrom");          	
            		if( palu2 == null ) {            		
            			return true;
            		}
            		
            	}
            	// Same recipient and "senderfrom" fallback as the call case above, but the call
            	// goes through AppUtils.placeCall.
            	AppUtils.placeCall( this, palu2 );
            	return true;
            	
            case 4:
            	
            	// Editing a group needs a network connection for the membership lookup, so the
            	// case stops at the toast when offline.
            	if( !AppUtils.isNetworkConnected( this ) ) { 
            		Toast.makeText( this, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show(); 
            		return true;
            	}
            	
            	ContentValues cv4 = (ContentValues)lv.getAdapter().getItem(position);
            	final String group1 = cv4.getAsString( "recipient" );   
            	final String fromName = cv4.getAsString( "fromname" );   
            	
            	if( group1 == null ) {
            		return false;
            	}
            	            	
                try {  
                	// A failed membership check only warns and the group screen still opens; an
                	// exception from the lookup stops here with its own toast.
                	if( !ContactResolver.isGroupMember( group1, NativeService.realmDn ) ) {
                		Toast.makeText( this, R.string.you_are_no_longer_member_of_this_group, Toast.LENGTH_LONG).show();
                	} 
                } catch( Exception ex ) { 
                	Toast.makeText( this, R.string.failed_to_get_group_info, Toast.LENGTH_LONG).show();
                	return true;
                }
                               
                
            	//Start the Activity:
            	final Intent intent3 = new Intent( getBaseContext(), CreateGroupActivity.class);
            	intent3.putExtra("recipient", group1);
            	intent3.putExtra("groupname", fromName);
            	intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	
            	// Request code 2, as for group creation, so a returned "recipientphone" opens that
            	// group's chat.
            	startActivityForResult(intent3, 2);
                                
                return true;
                
            case 6:
            	
            	ContentValues cv6 = (ContentValues)lv.getAdapter().getItem( position );
            	final String group3 = cv6.getAsString("recipient");
            	
                try {  
                	
                	// The leave confirmation appears only for a current member; exceptions from
                	// the lookup or the dialog are swallowed without feedback.
                	if( !ContactResolver.isGroupMember( group3, NativeService.realmDn ) ) {
                		Toast.makeText( this, R.string.you_are_no_longer_member_of_this_group, Toast.LENGTH_LONG).show();
                	} else { 
                		
                    	new AlertDialog.Builder(InboxActivity.foreground)
                        .setTitle( foreground.getResources().getString(R.string.leaving_group) )
                        .setMessage( foreground.getResources().getString(R.string.are_you_sure) )
                        .setPositiveButton( foreground.getResources().getString(R.string.yes), new LeaveGroupClickListener(this, group3))
	                    .setNegativeButton( foreground.getResources().getString(R.string.no), new DismissDialogListener2(this)).show();
                	} 
                } catch( Exception ex ) { 
                }
                               
                return true;
                
            case 7:
            	
            	ContentValues cv7 = (ContentValues)lv.getAdapter().getItem( position );
            	String recipient2 = cv7.getAsString( "recipient" );
            	
                // Constructed before the static hasAttachments query, as in the delete case.
                new MessageStore( this );
            	       	
            	if(recipient2 == null) {
            		recipient2 = cv7.getAsString("sender"); //received         		
            		if( recipient2 == null || recipient2.length() == 0 ) {
            			return false;
            		}
            	} 
            	            	
            	// Opens PreviewActivity in its thread-browsing form, marked by the "ComingFromOut"
            	// path and empty date and attachment; a thread without media gets a toast.
            	if( MessageStore.hasAttachments( recipient2, true ) ) {
            	
	            	Intent intent = new Intent(this, PreviewActivity.class);
	            	intent.putExtra("attachment_path", "ComingFromOut");
	            	intent.putExtra("threadName", cv7.getAsString("fromname"));
	            	intent.putExtra("threadID", recipient2);
	            	intent.putExtra("datetime", "");
	        		intent.putExtra("attachment", "");
	            	startActivity(intent);            	
            	} else {
            		Toast.makeText( this, R.string.chat_no_images, Toast.LENGTH_LONG).show();
            	}
            
                return true;
                
            case 8:
                
                ContentValues cv8 = (ContentValues)lv.getAdapter().getItem( position );
            	// Opens the thread's call log using the currently selected call filter, so the
            	// detail screen shows the same direction as the list.
            	String recipient3 = cv8.getAsString( "threadid" );
            	
            	Intent intent = new Intent( foreground, CallLogActivity.class );
            	intent.putExtra("recipient", recipient3);
            	intent.putExtra( "selectedFilter", filterType );
            	startActivity( intent );
            	            	
            	return true;
                            
            // Unknown ids are reported as handled so no other handler processes them.
            default:
                return true;
        }
    }
    
    /**
     * Opens the chat with one number (a call-tab row), like the chat tab's open item; the result
     * comes back under request code 10.
     */
    static void openConversation( InboxActivity activity, String recipient ) {
    	Intent intent = new Intent( activity.getBaseContext(), HoudiniMmsActivity.class );
    	intent.putExtra( "recipient", recipient );
    	intent.putExtra( "isgroup", 0 );
    	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
    	activity.startActivityForResult( intent, 10 );
    }
    
    /**
     * Thin static wrapper so helper classes can place a call through this activity.
     */
    static void callNumber( InboxActivity activity, String number ) {
    	AppUtils.callNumber( activity, number );
    }
    
    private void openNumberpad() {    	
        //Start the Activity:
    	final Intent intent5 = new Intent( getBaseContext(), NumberpadActivity.class);
    	// NEW_TASK with REORDER_TO_FRONT brings an existing numberpad forward instead of stacking
    	// a second one.
    	intent5.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				    		        		
	    //Show on Top
	    intent5.addFlags(  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		startActivity( intent5 );	        	
    }
    
    static void openDialer( InboxActivity activity ) {
    	try {
    		Intent intent = new Intent( Intent.ACTION_VIEW );
    		// A "tel:" URI with no number opens the system dialer empty; failure to resolve it
    		// shows the call-failure toast.
    		intent.setData( Uri.parse( "tel:" ) );
    		activity.startActivity( intent );
    	} catch( Exception ex ) {
    		Toast.makeText( activity, R.string.failed_to_make_the_call, Toast.LENGTH_LONG ).show();
    	}
    }
    
    /**
     * Safe to call from any thread: the call tab goes to refreshFiltered, and the chat tab posts
     * RefreshContactListRunnable to the UI thread; exceptions from posting are ignored.
     */
    public final void refreshInbox() {
    	if( filterMode == 1 ) { 
    		refreshFiltered();
    		return;
    	}
    	//refresh inbox from uithread
    	try { 
    		runOnUiThread( new RefreshContactListRunnable(this, this));
    	} catch( Exception ex ) {
    		
    	}
    }
    
    public final void refreshFiltered() { 
    	 // filterType is copied into a final local before posting, so the runnable loads the
    	 // filter that was current at call time even if a tap changes it later.
    	 final int ft = filterType;
    	 try { 
    		 runOnUiThread( new RefreshListFilteredRunnable(this, this, ft));
    	 } catch( Exception ex ) {
    		 
    	 }
    }
    
    // (filter button clicked)
    @Override
    public void onClick(View v) {

    	// All five filter buttons are looked up on every click because each filter case clears
    	// them all before selecting one, keeping exactly one filter selected.
    	ImageButton all = ( ImageButton ) findViewById( R.id.tabFilterAll );
    	ImageButton in = ( ImageButton ) findViewById( R.id.tabFilterIncoming );
    	ImageButton out = ( ImageButton ) findViewById( R.id.tabFilterOutgoing );
    	ImageButton missed = ( ImageButton ) findViewById( R.id.tabFilterMissed );
    	ImageButton noAnswer = ( ImageButton ) findViewById( R.id.tabFilterNoAnswer );
    	
        switch( v.getId() ) {       
           case R.id.imageViewMenu:
            openContextMenu( v );
            break;
       	case R.id.tabChat:
       		selectTab(0);
            break;
       	case R.id.tabVoice:
       		selectTab(1);
            break;
       	case R.id.imageViewAction:
            openContextMenu( v );
            break;
           case R.id.textViewStatus: //open jid dialog
            	final Intent intent2 = new Intent( getBaseContext(), HoudiniActivity.class);
            	intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent2);            	
            	break;
           case R.id.emptySpaceView:
           	// A tap on the empty area below the list checks for a swipe and may switch tabs.
           	handleSwipe();
        	break;
           case R.id.tabFilterAll:
           	all.setSelected( false );
           	in.setSelected( false );
           	out.setSelected( false );
           	missed.setSelected( false );
           	noAnswer.setSelected( false );
           	all.setSelected( true );
           	// Each filter case follows the same order: deselect all five, select the tapped one,
           	// set filterType, reload; tapping outgoing, for example, leaves filterType at 52 and
           	// refreshes the call list.
           	filterType = -1;
           	refreshFiltered();
            break;
           case R.id.tabFilterIncoming:
           	all.setSelected( false );
           	in.setSelected( false );
           	out.setSelected( false );
           	missed.setSelected( false );
           	noAnswer.setSelected( false );
           	in.setSelected( true ); 
           	filterType = 53;
           	refreshFiltered();
            break;
           case R.id.tabFilterOutgoing:
           	all.setSelected( false );
           	in.setSelected( false );
           	out.setSelected( false );
           	missed.setSelected( false );
           	noAnswer.setSelected( false );
           	out.setSelected( true );
           	filterType = 52;
           	refreshFiltered();
            break;
           case R.id.tabFilterMissed:
           	all.setSelected( false );
           	in.setSelected( false );
           	out.setSelected( false );
           	missed.setSelected( false );
           	noAnswer.setSelected( false );
           	missed.setSelected( true );
           	filterType = 51;
           	refreshFiltered();
            break;
           case R.id.tabFilterNoAnswer:
           	all.setSelected( false );
           	in.setSelected( false );
           	out.setSelected( false );
           	missed.setSelected( false );
           	noAnswer.setSelected( false );
           	noAnswer.setSelected( true );
           	filterType = 54;
           	refreshFiltered();
            break;
           case R.id.btnLogo: //open jid dialog
               	final Intent intent3 = new Intent( getBaseContext(), HoudiniActivity.class);
               	intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               	startActivity(intent3);            	
               	
               	break;
           case R.id.btnNewMessage:
            	final Intent intent4 = new Intent( getBaseContext(), HoudiniMmsActivity.class );
            	intent4.putExtra("recipient","");
            	intent4.putExtra("isgroup",0);
            	intent4.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );            
            	startActivityForResult( intent4, 10 );

            	break;
           case R.id.textViewStatusComment:
               	final Intent intent5 = new Intent(getBaseContext(), HoudiniMmsActivity.class);
               	intent5.putExtra("recipient", "" );
               	intent5.putExtra("isgroup", 0 );
               	intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivityForResult( intent5, 10 );
            	break;
           case R.id.progressBar:
           	   showPremiumStatus();
           	   break;
           case R.id.btnSearch:
        	   toggleSearch();
        	   break;
           case R.id.callImageView:
        	   openNumberpad();           	
           	   break;
           case R.id.textViewStatusLeft:
           	showPremiumStatus();
           	break;
           case R.id.textViewStatusRight:
           	showPremiumStatus();
           	break;           
            default:        	
            	break;
        }        
    }

    @Override
    protected void onDestroy() {
        // Clearing isSyncing makes later updateStatusBar calls do nothing; the loader thread is
        // flagged and interrupted, and an exception from the interrupt is ignored.
        AppUtils.isSyncing = false;
        context = null;  
        MessageStore.loading = true;
        try { 
        	MessageStore.loaderThread.interrupt();
        } catch( Exception ex ) { }
        super.onDestroy();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes back from the contact screens; caches are cleared so edited names
        // and photos are reloaded by the refresh.
        if( requestCode == 0 ) {
        	MessageStore.getNameCache().clear(); //Clear name cache
        	MessageStore.getPhotoCache().clear(); //clear photocache        	
            Toast.makeText( this, R.string.please_wait, Toast.LENGTH_SHORT).show();        	
        	refreshInbox();        	
        } 
        // Code 333 keeps the inbox open only for a "result" extra equal to "ok" in any case: "OK"
        // stays, while missing data, a missing extra or any other text finishes the activity.
        if(requestCode == 333)
    	{
    		if( data == null )
    		{
    			finish();
    			return;
    		}
    		String req2 = data.getStringExtra( "result" );
    	
    		if( req2 == null ) {
    			finish();
    			return;
    		}
	    	    	
		    if(!req2.equalsIgnoreCase( "ok" ) ) {
		    	finish();
		    	return;
		    }
     	
    	}

        if( requestCode == 1 ) {

            data.getStringExtra( "sms_body" );
        } else if( requestCode == 2 ) {
 
            // Code 2 comes from CreateGroupActivity: a blank "recipientphone" returns, otherwise
            // the group chat opens with isgroup 1 and the returned group name.
            if( data != null && data.hasExtra("recipientphone" ) ) {
                String recipient = (data.getExtras()).getString( "recipientphone" );
                if( recipient.trim().length() == 0 ) {
                	return;
                }
                String groupName = (data.getExtras()).getString( "groupname" );
              
                Intent intent = new Intent( getBaseContext(), HoudiniMmsActivity.class);
            	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            	intent.putExtra( "groupname", groupName );
                intent.putExtra( "recipient", recipient );
                intent.putExtra( "isgroup", 1 );
            	startActivityForResult( intent, 10 );                
            }
        }
        // Code 5 comes from openPreferences; GCM is registered for any send method other than 0
        // and unregistered for 0, so changing the method in settings takes effect on return.
        if(requestCode == 5)
        {        	
        	PreferenceManager.getDefaultSharedPreferences( this );
        	//Register or unregister GCM depending on the send method
        	if(NativeService.sendMethod != 0)
        	{		              	  			
	  			GCMRegistrar.register( this, "YOUR_GCM_SENDER_ID" );
        	}
        	else
        	{
	  			GCMRegistrar.unregister( this );
        	}
        	
        	if( data != null )
            {
        		data.getBooleanExtra( "validate", false );
            } 
        }
    }
        
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The options menu is inflated from the resource each time, then trimmed: the log item
        // stays only when "uselog" is set in the preferences read through NativeService.context,
        // and mark-all-read is dropped in the call tab.
        getMenuInflater().inflate(R.menu.inboxmenu, menu);
        // Is logging enabled?
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( NativeService.context );
        boolean log = prefs.getBoolean( "uselog", false );
        if( !log ) {
            menu.removeItem( R.id.itemLog );
        } 

        if( filterMode == 1 ) { 
        	menu.removeItem( R.id.itemMarkAllRead );
        }
        return true;
    }
        
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The item id is tested by independent ifs rather than one switch, and true is returned
        // for every item, known or not.
        if( item.getItemId() == R.id.btnCreateGroup ) {
        	//Start the Activity:
        	final Intent intent3 = new Intent( getBaseContext(), CreateGroupActivity.class);
        	intent3.putExtra("recipient","");
        	intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivityForResult( intent3, 2 );
        } 

    	if( item.getItemId() == R.id.btnNewMessageMany ) {
        	final Intent intent5 = new Intent( getBaseContext(), HoudiniMmsManyActivity.class);	    	
	    	intent5.putExtra("recipient","");
	    	intent5.putExtra("isgroup",0);
	    	intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivityForResult( intent5, 10 );
    	}
    	
        if( item.getItemId() == R.id.itemPreferences ) {
            openPreferences();
        } 
        
        if( item.getItemId() == R.id.itemLog ) {
        	AppUtils.showTrafficLog( this );
        } 
            
        if( item.getItemId() == R.id.itemMarkAllRead ) {
            markAllRead( null );
        } else if( item.getItemId() == R.id.itemDeleteAll ) {
            confirmDeleteAll();
        } else if( item.getItemId() == R.id.itemNewContact ) {
            addNewContact();
        }
        if( item.getItemId() == R.id.itemPremiumStatus ) {
        	showPremiumStatus();
        } else if( item.getItemId() == R.id.itemQuit ) {
        	stopServices();
        	 MessageStore.loading = true;
        	 MessageStore.getNameCache().clear(); //Clear name cache
        	 try { MessageStore.getPhotoCache().clear(); } catch( Exception ex ) { }; //clear photocache
        	 try { 
        		 MessageStore.loaderThread.interrupt();
        	 } catch( Exception ex ) { }
        	finish();	        	        	
        } 
        return true;
    }

    private void showPremiumStatus( ) { 
    	try { 
    	//show a dialog with premium status:
    	String status0 = ( foreground.getResources().getString(R.string.upgrade_to_premium) );
    	// The progress dialog is shown on the UI thread first, then LaunchPurchaseRunnable runs on
    	// a new thread with the dialog; any exception during setup is ignored.
    	final ProgressDialog pd = ProgressDialog.show( foreground, ( foreground.getResources().getString(R.string.please_wait) ), status0 );
		final Thread t = new Thread( new LaunchPurchaseRunnable(InboxActivity.this, pd ) );
		t.start();
    	} catch( Exception ex ) { 
    		
    	}
    }
        
    private void addNewContact() {
        
    	try {                                       
            // Request code 0 makes onActivityResult clear the caches and refresh, so a newly added
            // contact's name appears in the list.
            Intent myIntent = new Intent( Intent.ACTION_INSERT );
            myIntent.setType( "vnd.android.cursor.dir/contact" );
            myIntent.putExtra( "com.android.contacts.action.SHOW_OR_CREATE_CONTACT", false );	        	            
            myIntent.putExtra( "com.android.contacts.action.FORCE_CREATE", false );
            startActivityForResult(myIntent, 0);	                	
    	} catch( Exception ex ) {
    		Toast.makeText( this, R.string.An_error_occured, Toast.LENGTH_LONG).show();
    		Crittercism.logHandledException( ex );
    	}
    }
    
    private void openPreferences() {
        // The shared preferences field of HoudiniMmsActivity is refreshed and committed before the
        // settings screen opens under request code 5.
        com.eldetor.pro.mms.HoudiniMmsActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = new Intent( this, Preferences.class );                  
        intent.putExtra( "Value1", "Jordan wuz here" );
        intent.putExtra( "Value2", "He's gone, now" );
        com.eldetor.pro.mms.HoudiniMmsActivity.prefs.edit().commit();
        startActivityForResult( intent, 5 );
    }
    
    /**
     * A null r marks every thread read; a thread id from the row action marks just that one; the
     * work runs in ClearNotificationClickListener only after Yes.
     */
    private void markAllRead( final String r ) {
        new AlertDialog.Builder(this)
        .setTitle( foreground.getResources().getString(R.string.are_you_sure) )
        .setMessage( foreground.getResources().getString(R.string.mark_all_messages_read ) )
        .setPositiveButton( foreground.getResources().getString(R.string.yes), new ClearNotificationClickListener(this, r))
        .setNegativeButton(foreground.getResources().getString(R.string.no), new DismissNoticeListener(this)).show();    	
    }

    private void confirmDeleteAll() {

        // The chat tab offers delete-with-attachments (Yes), delete-without (No) and Cancel; the
        // call tab only confirms deleting the call history.
        if( filterMode == 0 ) { //Deleting Chats
        	new AlertDialog.Builder(InboxActivity.this)
            .setTitle( foreground.getResources().getString(R.string.deleting_all_messages) )
            .setMessage( foreground.getResources().getString(R.string.delete_attachments_too ) )
            .setPositiveButton( foreground.getResources().getString(R.string.yes), new EnableAllClickListener(this))
            .setNegativeButton(foreground.getResources().getString(R.string.no), new DisableAllClickListener(this))
            .setNeutralButton( foreground.getResources().getString( R.string.cancel ), new DismissPromptListener(this))
             .show();
        } else { //Deleting CallHistory
        	new AlertDialog.Builder(this)
        	.setTitle( foreground.getResources().getString(R.string.deleting_call_history) )
        	.setMessage( foreground.getResources().getString(R.string.are_you_sure) )
        	.setNegativeButton(foreground.getResources().getString(R.string.no), new DismissWarningListener(this)) 
	        .setPositiveButton( foreground.getResources().getString(R.string.yes ), new EnableAllAlternateClickListener(this)).show();
        }
    }
 
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	AppUtils.releaseMediaResources();
    	System.gc();
		 
    	// The header icon reflects SIP registration state, so it is refreshed only when SIP is in
    	// use.
    	if( NativeService.sipEnabled ) {
    		updateMenuIcon();
    	}
    	
    	resumed = true;
    	context = this;
    	AppUtils.releaseMediaResources();
        
        // Remove notifications:
    	NotificationManager nm = ( NotificationManager ) getSystemService(Context.NOTIFICATION_SERVICE);            
    	AppUtils.releaseMediaResources();
        try {        	
            AppUtils.releaseMediaResources();
        	// Notification 255 is cancelled on every resume; a failure is ignored so the rest of
        	// the resume still runs.
        	nm.cancel(255);
            AppUtils.releaseMediaResources();
        } catch( Exception ex ) { 
        } 
        
        FontSize screenNow;       
        try {
        	// If the font preference changed while the activity was away, the new style is applied
        	// and the layout inflated again; this is why all listeners below are attached on every
        	// resume rather than once in onCreate.
        	screenNow = new Preferences( this ).getFontSize();
            if( screenNow.getStyleRes() != screenSize.getStyleRes() ) {
                AppUtils.releaseMediaResources();
    		    getTheme().applyStyle( screenNow.getStyleRes(),  true );
	        	screenSize = screenNow;

	        	if( (new Preferences( this ).getFontSize() == FontSize.PhoneMedium) || (new Preferences( this ).getFontSize() == FontSize.PhoneLarge) ){
	            	setContentView( R.layout.inbox_modern );	            
	            }else{
	            	setContentView( R.layout.inbox_modern );		            	
	            }
        		
	        	AppUtils.releaseMediaResources();
	    		
	        	AppUtils.releaseMediaResources();	    		
	        	
	        	AppUtils.releaseMediaResources();	    		
            }
        } catch( Exception ex ) { 
        	AppUtils.releaseMediaResources();
        	// A failure while reading or applying the font falls back to the small phone style
        	// without re-inflating.
        	getTheme().applyStyle( R.style.FontStyle_PhoneSmall,  true );
        	AppUtils.releaseMediaResources();
        }
                                
        ImageButton threadBtn = ( ImageButton ) findViewById( R.id.tabChat );
        ImageButton missedBtn = ( ImageButton ) findViewById( R.id.tabVoice );
             
        
        //apply button styles:
        if(filterMode == 0){
        	missedBtn.setSelected(false);
        	threadBtn.setSelected(true);
        }
        if(filterMode == 1){
        	threadBtn.setSelected(false);
        	missedBtn.setSelected(true);
        	refreshFiltered();
        }
        
        //assign event listeners to main menu:
        try { 
       		final ImageView menu1 = ( ImageView ) findViewById( R.id.imageViewMenu );
       		final ImageView action = ( ImageView ) findViewById( R.id.imageViewAction );
       		final ImageView callBtn = ( ImageView ) findViewById( R.id.callImageView );
            // Registering the two header icons for context menus lets their clicks, routed through
            // onClick, open the menus built in onCreateContextMenu.
            registerForContextMenu( menu1 );
            registerForContextMenu( action );        
            menu1.setOnClickListener(this);
            action.setOnClickListener(this);
            
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
       		// The "nicemode" preference hides the header menu icon.
       		if( Boolean.valueOf( pref.getBoolean("nicemode", false)) ) {
       			menu1.setVisibility(View.GONE);
       		}
            
            // Long presses on the compose and call icons have their own listeners; plain taps go
            // through onClick.
            action.setOnLongClickListener(new NewMessageLongClickListener(this));
            callBtn.setOnClickListener( this );
            callBtn.setOnLongClickListener(new InboxLongClickListener(this));
                
        } catch( Exception ex ) { 	                	
        }
        

                
        //tab and filter buttons
        ImageButton threadBtn1 = ( ImageButton ) findViewById( R.id.tabChat );
        ImageButton missedBtn1 = ( ImageButton ) findViewById( R.id.tabVoice );
        ImageButton all = ( ImageButton ) findViewById( R.id.tabFilterAll );
        ImageButton in = ( ImageButton ) findViewById( R.id.tabFilterIncoming );
        ImageButton out = ( ImageButton ) findViewById( R.id.tabFilterOutgoing );
        ImageButton missed = ( ImageButton ) findViewById( R.id.tabFilterMissed );
        ImageButton noAnswer = ( ImageButton ) findViewById( R.id.tabFilterNoAnswer );
        // The search button, whose click toggles the search field through onClick.
        ImageButton trash = ( ImageButton ) findViewById( R.id.btnSearch );
        
        threadBtn1.setOnClickListener( this );
        missedBtn1.setOnClickListener( this );
        all.setOnClickListener( this );
        in.setOnClickListener( this );
        out.setOnClickListener( this );
        missed.setOnClickListener( this );
        noAnswer.setOnClickListener( this );
        trash.setOnClickListener( this );
        
        //Progress
     	final ProgressWheel buyBtn = ( ProgressWheel ) instance.findViewById( R.id.progressBar );
     	final TextView Ltext1 = ( TextView ) instance.findViewById( R.id.textViewStatusLeft );
        final TextView Rtext1 = ( TextView ) instance.findViewById(R.id.textViewStatusRight );
    	buyBtn.setOnClickListener(this);
    	Ltext1.setOnClickListener( this );
    	Rtext1.setOnClickListener( this );
        
        //message => listview item attaching context menu
        
        final ListView listView = ( ( ListView ) findViewById( R.id.listView ) );
        // The swipe detector only records the gesture; clicks and context menus on rows go to the
        // listeners set below on the same list.
        listView.setOnTouchListener( swipeDetector );
        listView.setOnCreateContextMenuListener(new InboxContextMenuListener(this));
        listView.setOnItemClickListener( new InboxItemClickListener(this, listView));

        
        final View emptySpaceView = findViewById(R.id.emptySpaceView);  
        emptySpaceView .setOnTouchListener(swipeDetector);
        emptySpaceView .setOnClickListener(this);
        
        AppUtils.releaseMediaResources();  
        
        // Runs after the listeners are attached so the reloaded list already answers taps and long
        // presses.
        refreshInbox();
        
        AppUtils.releaseMediaResources();
        // isSyncing is set before ResumeRefreshThread starts, so updateStatusBar calls made during
        // that refresh update the status bar.
        AppUtils.isSyncing = true;
        new ResumeRefreshThread( InboxActivity.this ).start();
        
        // Without SIP both tab buttons are hidden, leaving only the chat list, and handleSwipe
        // likewise refuses to switch.
        if (!NativeService.sipEnabled) {
        	ImageButton runServiceBtn = ( ImageButton ) findViewById( R.id.tabChat );
        	ImageButton stopServiceBtn = ( ImageButton ) findViewById( R.id.tabVoice );
        	runServiceBtn.setVisibility(View.GONE);
        	stopServiceBtn.setVisibility(View.GONE);
        }
        
        //install broadcast receiver
        if( NativeService.sipEnabled ) {
	        try {
	        	// The SIP status receiver listens only with SIP enabled; the roaming receiver is
	        	// always registered, and both are dropped in onPause.
	        	LocalBroadcastManager.getInstance(this).registerReceiver( sipStatusReceiver, new IntentFilter( "sipRegStatusChanged" ) );
	        } catch( Exception ex ) { 
	        	
	        }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver( roamingStatusReceiver, new IntentFilter( "roamingRegStatusChanged" ) );			
     	
     	/*Update the List on text changes in the filter area*/
    	EditText filterText = ( EditText ) findViewById(R.id.textViewSearch);
    	// Each text change in the search field is handed to SearchTextWatcher, which filters the
    	// list with the typed text.
    	filterText.addTextChangedListener(new SearchTextWatcher(this, filterText));    	
	}
    
    @Override
    protected void  onStop() {
    	// Cleared in both onStop and onPause, so any code that checks resumed sees false once the
    	// screen stops being in front.
    	resumed = false;    	
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	resumed = false;
    	
        //remove broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver( sipStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver( roamingStatusReceiver);			
        super.onPause();
        System.gc();
    }
    
 /**
  * Both tabs start from a collapsed filter row (height 0) and no selected button; only the call
  * tab restores the row to WRAP_CONTENT, and a value other than 0 or 1 leaves filterMode set with
  * both buttons unselected.
  */
 private void selectTab(int selectedTab) {
 	LinearLayout Ll=findViewById(R.id.filterLayout);
 	ImageButton threadBtn = ( ImageButton ) findViewById( R.id.tabChat );
 	ImageButton missedBtn = ( ImageButton ) findViewById( R.id.tabVoice );
 	TextView listTitle = ( TextView ) findViewById( R.id.textViewListTitle );
 	threadBtn.setSelected( false );
 	missedBtn.setSelected( false );
 	RelativeLayout.LayoutParams Rlp=(RelativeLayout.LayoutParams)Ll.getLayoutParams();
    Rlp.height=0;
    Ll.setLayoutParams(Rlp);

    
	filterMode = selectedTab;
	switch( selectedTab ) {
     case 0:
     	threadBtn.setSelected( true );
     	listTitle.setText( getString( R.string.title_chats ) );
 		Handler handler = new Handler();
 		threadBtn.setImageResource(R.drawable.ic_action_sms_disabled);
 		missedBtn.setImageResource(R.drawable.call_history_dark);
 		// The list reload is posted 100 ms later on this thread's handler so the button and title
 		// changes are drawn first.
 		handler.postDelayed(new RefreshInboxRunnable(this), 100);      		
         
         break;
     case 1:    
    	// Opening the call tab clears the missed-call notification, as the launch from a missed
    	// call does.
    	cancelMissedNotification();
     	missedBtn.setSelected( true );
     	listTitle.setText( getString( R.string.title_calls ) );
     	Rlp.height=LayoutParams.WRAP_CONTENT;
     	Ll.setLayoutParams( Rlp );
   		Handler handler1 = new Handler();
   		threadBtn.setImageResource(R.drawable.ic_action_sms_dark);
   		missedBtn.setImageResource(R.drawable.call_history_selected);	        		
   		handler1.postDelayed(new ReloadInboxRunnable(this), 100);

         break;
   }   
    
 }

 
static void updateMenuIcon(){
	 
	 // Stays "Not Registered" when the SIP thread is unavailable or its status call throws.
	 String rs = "Not Registered";
	 try {
	  	try { 
	  	rs = NativeService.getPjThread().getRegStatusString();
	  	} catch (Exception ex1) { }
	  	
	  	try {
	  		final ImageView menu1 = ( ImageView ) foreground.findViewById( R.id.imageViewMenu );
	  		
	  		// During an active call the roaming icons are used: green for "Registered", yellow for
	  		// "Connecting...", grey for any other status; outside a call, send method 0 always
	  		// gets the plain icon, while other methods get green, yellow or plain for the same
	  		// status texts.
	  		if( NativeService.callActive ) {
		  		if( rs == "Registered" ) {
		  			menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list_green_roaming ));
		  		} else if( rs == "Connecting..." ) {
		  			menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list_yellow_roaming ));
		  		} else {
		  			menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list_grey_roaming ));
		  		}
	  		} else {
		  		if( NativeService.sendMethod == 0 ) {
		  			menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list ));
	  			} else {
		  			if( rs == "Registered" ) {
		  				menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list_green ));
		  			} else if ( rs == "Connecting..." ) {
		  				menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list_yellow ));
		  			} else {
		  				menu1.setImageDrawable(foreground.getResources().getDrawable( R.drawable.ic_action_list ));
		  			}		  			
		  		}
	  		}
	  	} catch ( Exception ex ) { }
	 } catch(Exception ex2) { }
}

    
    /**
     * Reload all SMS threads:
     */
    public final void loadThreads( final String original_filter ) {    	
    	// Rebuilds the thread list through MessageStore.refreshThreadView with the given filter
    	// text, then posts PostNotTypingRunnable to the UI thread; any exception leaves the list
    	// as it was.
    	try { 
        	ListView listview = ( ListView ) findViewById( R.id.listView );
            LayoutInflater inflater = ( LayoutInflater )InboxActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            MessageStore mstore = new MessageStore( this );        
            mstore.refreshThreadView( this, listview, inflater, original_filter, "" );
            runOnUiThread( new PostNotTypingRunnable(this, original_filter));        	
    	} catch( Exception ex ) { 
    		
    	}
    }
	
    /** 
     * Show filtered threads.
     * @param original_filter the search text
     */
    public final void filterThreads( final String original_filter ) {
    	
    	// Only looks up the list and inflater here; the filtering itself runs in
    	// DelayedListRefreshRunnable on the UI thread.
    	try { 
    		ListView listview = ( ListView ) findViewById( R.id.listView );
    		LayoutInflater inflater = ( LayoutInflater )InboxActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );        
    		runOnUiThread( new DelayedListRefreshRunnable( this, this, listview, inflater, original_filter));        	
    	} catch( Exception ex ) { 
    	
    	}
    }
    
    /**
     * Returns true only when a left-to-right or right-to-left swipe switched tabs; no SIP, no
     * swipe, another direction or an exception gives false.
     */
    final Boolean handleSwipe() {
    	findViewById(R.id.listView);
        Boolean currentTab = false; //true when swiped right to left
        
        if( !NativeService.sipEnabled ) { //Don't swipe if SIP disabled
        	return false;
        }
        
        try {
            if( this.swipeDetector.isSwipe() ) {
            	if( this.swipeDetector.getDirection() == SwipeDirection.LR ) {
            		currentTab = false;
            	} else if( this.swipeDetector.getDirection() == SwipeDirection.RL ) {
            		currentTab = true;
            	} else {
            		return false;
            	}            
            } else {
            	return false;
            }            
           
            // With two tabs both directions toggle: a right-to-left swipe in the chat tab opens
            // calls, a left-to-right swipe there opens calls as well, and either swipe in the call
            // tab returns to chats.
            if (currentTab) {
                if( filterMode != 0 ) {
            		selectTab( 0 );
            	} else {
                	selectTab( 1 );
            	}
            } else {
            	//Skip to previous tab
            	if( filterMode == 1 ) {
            		selectTab( 0 );
            	} else {
                	selectTab( 1 );
            	}
            }
            
        	return true;        
        } catch( Exception ex ) { 
        	return false;
        }     
    }
    
    private void toggleSearch() {
    	ImageButton search = ( ImageButton ) findViewById( R.id.btnSearch );
    	TextView listTitle = ( TextView ) findViewById( R.id.textViewListTitle );
    	EditText searchEt = ( EditText ) findViewById( R.id.textViewSearch );
    	// Opening shows the field in place of the title, focuses it and asks the input method to
    	// show the keyboard.
    	if (searchEt.getVisibility() == View.GONE) {
    		listTitle.setVisibility(View.GONE);
    		searchEt.setVisibility(View.VISIBLE);
    		search.setImageResource(R.drawable.ic_action_search_selected);
    		searchEt.requestFocus();
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput( searchEt, InputMethodManager.SHOW_IMPLICIT);
    		
    	} else {
    		listTitle.setVisibility(View.VISIBLE);
			searchEt.setVisibility(View.GONE);
    		search.setImageResource(R.drawable.ic_action_search_dark);
			// Clearing the text on close triggers the TextWatcher attached in onResume with empty
			// text before the keyboard is hidden.
			searchEt.setText( null );
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow( searchEt.getWindowToken(), 0 );    		
    	}
    }
    
}
