/*
 * Settings screen built from the preferences XML. It shows app state (static NativeService flags,
 * AppUtils lookups, stored values) as preference summaries, enabled flags and visibility, and
 * writes the user's choices back to SharedPreferences and NativeService statics. onCreate builds
 * the screen once. onSharedPreferenceChanged keeps summaries in step as values are committed.
 * onPreferenceTreeClick dispatches clicks by key to pickers, dialogs and sub-activities, and
 * onActivityResult handles their results by request code. A helper chain copies conversations from
 * the system SMS and MMS providers into MessageStore. The prefs and context fields are filled in
 * onCreate, and most later callbacks rely on them.
 */
package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.UUID;

/**
 * Registers itself as a shared-preference listener in onCreate, so values committed through this
 * screen re-enter onSharedPreferenceChanged. That method refreshes summaries and can change
 * NativeService.sendMethod.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {
	
	/**
	 * Keeps a caller-supplied context for getFontSize. An instance the framework creates goes
	 * through the no-argument constructor, and onCreate then sets context to the activity itself.
	 */
	public Preferences(Context con) { context=con; }
	public Preferences() {}
	
	/**
	 * Read by getFontSize, importStockMessages, the dialog titles and several Intents. It stays
	 * null until onCreate runs, unless the one-argument constructor supplied it.
	 */
	Context context =null;
	
	/**
	 * Taken from the "closeonselectprovider" intent extra. When true, a finished provider choice
	 * starts SplashBActivity and finishes this screen instead of returning to it.
	 */
	boolean closeOnSelectProvider=false;
	
	/**
	 * Default SharedPreferences, assigned in onCreate. onResume, onPreferenceTreeClick and
	 * onActivityResult read it without a null check.
	 */
	SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// An exception anywhere in this block is printed and the rest of the block is skipped. The
		// call-prefix setup after the catch still runs.
		try{
		addPreferencesFromResource(R.xml.preferences);
		this.context=this;
		handler=new Handler();
		
		// Publishes this activity through InboxActivity's static context field.
		InboxActivity.context=this; //so we can use context
	
		Bundle extras=getIntent().getExtras();
		if (extras!=null) {
			// Without the extra the flag keeps its default of false.
			if (extras.containsKey("closeonselectprovider")) closeOnSelectProvider=extras.getBoolean("closeonselectprovider",false);
		}
		
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		// pass_thru_sms is usable only while receive_sms is true, which is the default when the
		// key is unset. onPreferenceTreeClick repeats this check after each toggle.
		Preference pass_thru_check = (Preference) getPreferenceScreen().findPreference("pass_thru_sms");
		Boolean is_sms_receiving = prefs.getBoolean("receive_sms", true);
		if (pass_thru_check != null) {

			if (is_sms_receiving) {
				pass_thru_check.setSelectable(true);
				pass_thru_check.setEnabled(true);
			} 
			else {
				pass_thru_check.setSelectable(false);
				pass_thru_check.setEnabled(false);
			}
		}
		
		findPreference("pref_key");

		String newishoudini = prefs.getString("ishoudinimeid", "");
		
		//the global check is switched off: the value is fixed to "0", so the block below never runs
		newishoudini = "0";
		if (newishoudini.length() == 0) {
			AppUtils.getDeviceIdentifier(context);
			if (MmsSender.loadMmsSettings(this)) {
				newishoudini = prefs.getString("ishoudinimeid","");
			}
		}
		
		// Runs before the KitKat removal below, because both touch the soap_keys group.
		setupDefaultSmsPref();
		
		//if logged in remove everything from the sms section
		if (newishoudini.equals("1")) { 
			PreferenceGroup group = ((PreferenceGroup) findPreference("cellgroup"));
			Preference p = findPreference("mmsurl");
			p.setEnabled(false);
			// "mmsurl" is removed from cellgroup and then also from the root screen. Removal from
			// the root simply finds nothing if the preference is not a direct child.
			group.removePreference(p);
			//remove the item
			getPreferenceScreen().removePreference(p);
		}
		
		// With SIP off the whole voipgroup category goes away. Every later VoIP update is guarded
		// by the same flag, so nothing looks up its missing preferences.
		if (!NativeService.sipEnabled) {
			PreferenceGroup pcat = (PreferenceGroup) findPreference("voipgroup");
			pcat.removeAll();
			getPreferenceScreen().removePreference(pcat);
		}
		
		//if kitkat remove pass through sms
		if (AppUtils.supportsKitKat()) {
			Preference p = (Preference)getPreferenceScreen().findPreference("pass_thru_sms");
			PreferenceGroup soapkeys = (PreferenceGroup)findPreference("soap_keys");
			// This removes the same pass_thru_sms object whose enabled state was set at the top of
			// this method.
			soapkeys.removePreference(p);
		}
		
		// Returns at once; PurchaseCheckThread runs in the background with the purchase
		// preference.
		checkPurchase();
		
		Preference usernamepref = (EditTextPreference)findPreference("username");
		EditTextPreference usernamepref_et = (EditTextPreference)usernamepref;
		String usernameloaded = AppUtils.loadUsername(this);
		String label = getResources().getString(R.string.you_will_be_seen_as);
		usernamepref_et.setSummary(label+usernameloaded);
		
		// The username from AppUtils is written back under "username". The listener is registered
		// only further down, so this commit does not reach onSharedPreferenceChanged.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		ed.putString("username",usernameloaded);
		ed.commit();
		if (usernameloaded==null||usernameloaded.length()==0) {
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast toast = Toast.makeText(this,R.string.please_specify_your_inchat_name,1);
			toast.show();
		}
		
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		Preference maxmessages = findPreference("max_messages");
		// Falls back to "20" when unset, so the summary reads "20 " followed by the default_20
		// label.
		String maxmessagesout = prefs.getString("max_messages", "20");
		String defaultlabel = getResources().getString(R.string.default_20);
		maxmessages.setSummary(maxmessagesout+" "+defaultlabel);
		
		ListPreference sendmethod = (ListPreference)findPreference("sendmethod");
		// "soap" maps to sendMethod 1, "onlysoap" to 2 and "nosoap" to 0. Any other stored value
		// matches none of the branches below and leaves NativeService.sendMethod and the summary
		// unchanged.
		String prefval = prefs.getString("sendmethod", "soap");
		
		PreferenceScreen sendsms_category = ((PreferenceScreen) findPreference("cellgroup"));
		Preference sendsmsquestion = findPreference("sendsms_question");
		
		// During an active call both entries are locked and labelled with WiFi_Roaming_on, and
		// sendMethod is not touched.
		if (NativeService.callActive) { 
			sendmethod.setEnabled(false);
			sendsmsquestion.setEnabled(false);
			sendmethod.setSummary(getResources().getString(R.string.WiFi_Roaming_on));
			sendsmsquestion.setSummary(getResources().getString(R.string.WiFi_Roaming_on));
		}
		else {
			sendmethod.setEnabled(true); //enable it in case we'd previously disabled it
			sendsmsquestion.setEnabled(true);
			if (prefval.equals("soap")) {
				NativeService.sendMethod = 1;
				sendmethod.setSummary(getResources().getString(R.string.internet_wifi_3g_cellular));
			}
			if (prefval.equals("onlysoap")) {
				NativeService.sendMethod = 2;
				sendmethod.setSummary(getResources().getString(R.string.internet_wifi_3g_only));
				if (sendsmsquestion!=null) {
					// The sendsms_question checkbox is offered only in "soap" mode, which falls
					// back to cellular. The two other modes remove it.
					sendsms_category.removePreference(sendsmsquestion);
				}
			}	
			if (prefval.equals("nosoap")) {
				NativeService.sendMethod = 0;
				sendmethod.setSummary(getResources().getString(R.string.cellular_only));
				if (sendsmsquestion!=null) {
					sendsms_category.removePreference(sendsmsquestion);				
				}
			}
		}
		
		SharedPreferences.OnSharedPreferenceChangeListener prefListener = this;
		// Once registered, every later commit to the default preferences calls
		// onSharedPreferenceChanged. That includes the prefix commits after the catch, provided
		// setup reached this line.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefListener);
		
		Preference select_provider = (Preference)findPreference("select_provider_new");
		Preference pref_help = (Preference)findPreference("help");
		pref_help.setOnPreferenceClickListener(new HelpClickListener(this));
		
		String mmsurl = prefs.getString("mmsurl", "");
		// An empty value opens SelectProviderActivity immediately with request code 999. A value
		// such as "abc|Select" is shown through getProviderName, which strips the marker and looks
		// up its display entry.
		if (mmsurl==null||mmsurl.length()==0||(mmsurl.contains("|Select"))) {
			if (mmsurl==null||mmsurl.length()==0||(mmsurl.equalsIgnoreCase("other")||(mmsurl.equalsIgnoreCase("otro")))) {
				select_provider.setEnabled(true);
				Intent selIntent = new Intent(this.context,SelectProviderActivity.class);
				startActivityForResult(selIntent,999);
			}
			else {
				String sumval = getProviderName(mmsurl);				
				if (mmsurl==null||mmsurl.length()==0) {
					select_provider.setEnabled(true);
					Intent selIntent = new Intent(this.context,SelectProviderActivity.class);
					startActivityForResult(selIntent,999);
				} 
				select_provider.setSummary(sumval);
			}
		}
		else {
			//If it contains Manual or Automatic it was specified manually...
			//Otherwise it was chosen from the select providers
			if (mmsurl.contains("|Manual")) {
				select_provider.setSummary(R.string.other_provider);
			}
			else if (mmsurl.contains("|Automatic")) {
				select_provider.setSummary(R.string.automatic_provider);
			}
			else { //From select providers list
				// A value without a marker must match an entry of provider_values exactly,
				// ignoring case. If several entries match, matchind keeps the last one. No match
				// shows other_provider.
				String[] provider_values = this.context.getResources().getStringArray(R.array.provider_values);
				int matchind = -1;
				for (int i = 0; i < provider_values.length; i++){
					if (provider_values[i].compareToIgnoreCase(mmsurl)==0) {
						matchind = i;
					}
				}
				if (matchind>=0) {
					String sumval = getProviderName(mmsurl);
					select_provider.setSummary(sumval);
				}
				else {
					select_provider.setSummary(R.string.other_provider);				
				}
			}
		}
		
		if (NativeService.sipEnabled) { updateVoipStatus(); }
		}
		catch (Exception e) { e.printStackTrace(); }
		
		Preference prefixcall = (EditTextPreference)findPreference("prefixcall");
		String useprefix = AppUtils.getPrefixForCall(this);
		String usedprefix = getResources().getString(R.string.used_prefix);
		// "FirstPull" is captured before useprefix is rewritten. It also forces the two network
		// prefixes below: "011" for the RON one and "00" for the ROFF one.
		boolean firstPull = useprefix.equalsIgnoreCase("FirstPull");
		// For example, "FirstPull" becomes "00" and "" becomes "None". The shown text is also
		// committed back as "prefixcall", so "None" is stored as a literal word.
		if (useprefix.equalsIgnoreCase("FirstPull")) { useprefix = "00"; }
		else if (useprefix.equalsIgnoreCase("")) { useprefix = "None"; }
		prefixcall.setSummary(usedprefix+" "+useprefix);
		// One editor carries all three prefix keys; each commit writes what has been put so far.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		ed.putString("prefixcall",useprefix);
		ed.commit();
		
		Preference prefixcallRON = (EditTextPreference)findPreference("prefixcallRON");
		String remoteprefix = AppUtils.getCallPrefixByNetwork(this,true);
		String modifiedprefix = remoteprefix;
		if (firstPull) { modifiedprefix = "011"; }
		else if (remoteprefix.equalsIgnoreCase("")) { modifiedprefix = "None"; }
		prefixcallRON.setSummary(usedprefix+" "+modifiedprefix);
		ed.putString("prefixcallRON",modifiedprefix);
		ed.commit();
		
		EditTextPreference prefixcallROFF = (EditTextPreference)findPreference("prefixcallROFF");
		String remoteprefixOFF = AppUtils.getCallPrefixByNetwork(this,false);
		modifiedprefix = remoteprefixOFF;
		if (firstPull) { modifiedprefix = "00"; }
		else if (remoteprefixOFF.equalsIgnoreCase("")) { modifiedprefix = "None"; }
		prefixcallROFF.setSummary(usedprefix+" "+modifiedprefix);
		ed.putString("prefixcallROFF",modifiedprefix);
		
		ed.commit();
		
		PreferenceScreen scr = (PreferenceScreen) findPreference("prefixscreen");
		// With no media ready and no active call only the single prefixcall entry stays. Otherwise
		// only the RON and ROFF pair is kept.
		if (!NativeService.mediaReady&&!NativeService.callActive) {
			scr.removePreference(prefixcallRON);
			scr.removePreference(prefixcallROFF);
		}
		else {
			scr.removePreference(prefixcall);
		}
	}
	
	/**
	 * Called from onCreate and again when a request-code-0 result arrives. Below KitKat the "make
	 * default SMS app" entry is always removed. On KitKat and later it is removed only once this
	 * app is already the default, and receive_sms is dropped along with it.
	 */
	private void setupDefaultSmsPref() {
		//on kitkat and above, offer to become the default sms app unless we already are
		PreferenceGroup helpcategory = (PreferenceGroup) findPreference("helpgroup");
		Preference makedefaultsms_pref = findPreference("makedefaultsms");
		makedefaultsms_pref.setOnPreferenceClickListener(new MakeDefaultClickListener(this));
		if (!AppUtils.supportsKitKat()) {
			helpcategory.removePreference(makedefaultsms_pref);
		}
		else {
			if (AppUtils.isDefaultSmsApp(this)) {
				helpcategory.removePreference(makedefaultsms_pref);
				PreferenceGroup soapkeys = (PreferenceGroup)findPreference("soap_keys");
				Preference receivepref = (Preference)getPreferenceScreen().findPreference("receive_sms");
				soapkeys.removePreference(receivepref);
			}
		}
	}
	
	@Override 
	protected void onResume() {
		
		// The status is refreshed and the local "sipRegStatusChanged" broadcast is listened for
		// only when SIP is enabled. SipStatusReceiver is built with this activity.
		if (NativeService.sipEnabled) { updateVoipStatus();
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new
					IntentFilter("sipRegStatusChanged"));
		}
		EditTextPreference mdn = (EditTextPreference)findPreference("realmdn");
		// If realmdn was never stored, the summary shows NativeService.realmDn.
		String mdnout = prefs.getString("realmdn", NativeService.realmDn);
		String labelmdn = getResources().getString(R.string.phone_number);
		mdn.setSummary(labelmdn+mdnout);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}
	
	/**
	 * Created together with the activity instance. The same receiver object is registered in
	 * onResume and unregistered in onPause.
	 */
	private BroadcastReceiver receiver = new SipStatusReceiver(this);	
	
	/**
	 * Called from onCreate and again when PurchaseActivity returns with request code 21, so the
	 * purchase entry is re-checked after a purchase attempt.
	 */
	private void checkPurchase() {
		final Preference purchase_pref = (Preference)findPreference("purchase");
		PurchaseCheckThread pct = new PurchaseCheckThread(this,purchase_pref);
		pct.start();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		try {
			if (key.equalsIgnoreCase("username")) {
				Preference usernamepref = (EditTextPreference)findPreference("username");
				EditTextPreference usernamepref_et = (EditTextPreference)usernamepref;
				String usernameloaded = AppUtils.loadUsername(this);
				String label = getResources().getString(R.string.you_will_be_seen_as);
				usernamepref_et.setSummary(label+usernameloaded);				
				if (usernameloaded==null||usernameloaded.length()==0) {
					Toast toast = Toast.makeText(this,R.string.please_specify_your_inchat_name,1);
					toast.show();
				}
			}
			
			if (key.equalsIgnoreCase("prefixcall")) {
				Preference prefixcall = (EditTextPreference)findPreference("prefixcall");
				String useprefix = AppUtils.getPrefixForCall(this);
				String usedprefix = getResources().getString(R.string.used_prefix);
				// Unlike onCreate, "FirstPull" is not translated here. Only an empty prefix
				// becomes "None"; anything else is shown as stored.
				String modprefix = "None";
				if (useprefix.equalsIgnoreCase("")) { modprefix="None"; }
				else modprefix = useprefix;
				prefixcall.setSummary(usedprefix+" "+modprefix);
			}
			
			if (key.equalsIgnoreCase("prefixcallRON")) {
				Preference prefixcall = (EditTextPreference)findPreference("prefixcallRON");
				String useprefix = AppUtils.getCallPrefixByNetwork(this,true);
				String usedprefix = getResources().getString(R.string.used_prefix);
				String modprefix = "None";
				if (useprefix.equalsIgnoreCase("")) { modprefix="None"; }
				else modprefix = useprefix;
				prefixcall.setSummary(usedprefix+" "+modprefix);				
			}
			
			if (key.equalsIgnoreCase("prefixcallROFF")) {
				Preference prefixcall = (EditTextPreference)findPreference("prefixcallROFF");
				String useprefix = AppUtils.getCallPrefixByNetwork(this,false);
				String usedprefix = getResources().getString(R.string.used_prefix);
				String modprefix = "None";
				if (useprefix.equalsIgnoreCase("")) { modprefix="None"; }
				else modprefix = useprefix;				
				prefixcall.setSummary(usedprefix+" "+modprefix);
			}
			
			// The summary is rebuilt from "mmsurl". A "|Select" value shows its provider entry,
			// "|Manual" shows other_provider, and every other value, empty included, shows
			// automatic_provider.
			if (key.equalsIgnoreCase("select_provider_new")) {
				SharedPreferences prefs2 = p;
				String mmsurl = prefs2.getString("mmsurl", "");
				
				Preference select_provider = (Preference)findPreference("select_provider_new");
				if (mmsurl.contains("|Select")) {
					String val = getProviderName(mmsurl);
					select_provider.setSummary(val);
				}
				else {
					//If it contains Manual or Automatic it was specified manually...
					//Otherwise it was chosen from the select providers
					if (mmsurl.contains("|Manual")) {
						select_provider.setSummary(R.string.other_provider);
					}
					else {
						select_provider.setSummary(R.string.automatic_provider);
					} 
				}
				// Returning here skips the max_messages and sendmethod checks for this call.
				if (closeOnSelectProvider) {
					Intent settings = new Intent(getBaseContext(),SplashBActivity.class);
			        startActivity(settings);
			        finish();
			        return;
				}
			}
			if (key.equalsIgnoreCase("max_messages")) {
				Preference maxmessages = findPreference("max_messages");
				String maxstring = p.getString(key, "");
				// Values above 50 are clamped. For example "80" shows a toast, stores "50", sets
				// the edit text to "50" and the summary to "50 ...". The commit brings this method
				// back with "50", which passes the check, so it stops there.
				if (Integer.valueOf(maxstring) > 50) {
					Toast toast = Toast.makeText(this,getResources().getString(R.string.max_50_allowed),1);
					toast.show();
					SharedPreferences.Editor ed = p.edit();
					ed.putString("max_messages", "50");
					ed.commit();
					((EditTextPreference)maxmessages).setText("50");
					maxstring = "50";
				}
				String defaultlabel = getResources().getString(R.string.default_20);
				maxmessages.setSummary(maxstring+" "+defaultlabel);
			}
			else if (key.equalsIgnoreCase("sendmethod")) {
				Preference sendsmsquestion = findPreference("sendsms_question");
				Preference sendmethod = findPreference("sendmethod");
				String sendmethodval = p.getString( key, "");
				if (sendmethodval.equalsIgnoreCase("soap")||sendmethodval.equalsIgnoreCase("onlysoap")) {
					if (sendmethodval.equalsIgnoreCase("onlysoap")) { 
						NativeService.sendMethod = 2;
					
						PreferenceScreen sendsms_category = ((PreferenceScreen) findPreference("cellgroup"));
						if (sendsmsquestion!=null) sendsms_category.removePreference(sendsmsquestion);
						
						sendmethod.setSummary(getResources().getString(R.string.internet_wifi_3g_only));
					}
					else {
						// If an earlier switch removed sendsms_question, going back to "soap"
						// rebuilds an equivalent checkbox with the same key. It is placed at order
						// 1 in cellgroup.
						if (sendsmsquestion==null) {
							String sendsmsq = getResources().getString(R.string.clicktwice_to_send_sms);
							String defaultstr = getResources().getString(R.string.default_no);
							if (NativeService.callActive) defaultstr = getResources().getString(R.string.WiFi_Roaming_on);
							String key2 = "sendsms_question";
							//setup the checkbox
							boolean mydefaultvalue = false;
							CheckBoxPreference sendsms_checkbox = new CheckBoxPreference(this);
							sendsms_checkbox.setDefaultValue(mydefaultvalue);
							sendsms_checkbox.setEnabled(true);
							sendsms_checkbox.setOrder(1);
							sendsms_checkbox.setKey(key2);
							sendsms_checkbox.setTitle(sendsmsq);
							sendsms_checkbox.setSummary(defaultstr);
							//add it to the cellgroup category
							PreferenceScreen sendsms_category = ((PreferenceScreen) findPreference("cellgroup"));
							sendsms_category.addPreference(sendsms_checkbox);
						}
						NativeService.sendMethod = 1; //send over soap first then fallback to cellular						
						sendmethod.setSummary(getResources().getString(R.string.internet_wifi_3g_cellular));
					}		
					// Both internet modes reset sendsms_question to false. That commit re-enters
					// this listener with a key that no branch handles.
					SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
					ed.putBoolean("sendsms_question", false);
					ed.commit();		
				}
				else {
					String exsumval = getResources().getString(R.string.cellular_only);					
					
					NativeService.sendMethod = 0; 
					
					PreferenceScreen sendsms_category = ((PreferenceScreen) findPreference("cellgroup"));
					if (sendsmsquestion!=null) sendsms_category.removePreference(sendsmsquestion);
										
					sendmethod.setSummary(exsumval);
				}
			
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	Handler handler=null;
	
	/**
	 * Dispatches on the clicked preference's key. The early returns and the final line all end in
	 * the superclass call, so the result is the same either way.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		
		if (preference != null) {
		    if (preference.getKey() != null && preference.getKey().equals("receive_sms")) {
		        final Preference pass_thru_check = (Preference) getPreferenceScreen().findPreference("pass_thru_sms");
		        // The clicked checkbox has already stored its new value at this point, so
		        // pass_thru_sms follows the state just chosen.
		        Boolean is_sms_receiving = prefs.getBoolean("receive_sms", true);
		        if (pass_thru_check != null) {
		            if (is_sms_receiving) {
		            	pass_thru_check.setSelectable(true);
		            	pass_thru_check.setEnabled(true);
		            } else {
		            	pass_thru_check.setSelectable(false);
		            	pass_thru_check.setEnabled(false);
		            }
		        }
		    }
		}
		
		if (preference!=null&&preference.getKey()!=null) {			
			if (preference.getKey().equals("select_provider_new")) {				
				Intent selIntent = new Intent(this.context,SelectProviderActivity.class);
				startActivityForResult(selIntent,999);
			}
		}
		
		if (preference!=null&&preference.getKey()!=null) {
			if (preference.getKey().equals("backgroundimage")) {
				Intent intent = new Intent();
				intent.setType("image/*");
		    	intent.setAction(Intent.ACTION_GET_CONTENT);
		    	// The image chooser result comes back with request code 2, and onActivityResult
		    	// stores the file path as "backgroundimage".
		    	startActivityForResult(intent, 2);
			}
			if (preference.getKey().equals("clearbackgroundimage")) {
				new AlertDialog.Builder(this)
				.setTitle(context.getResources().getString(R.string.are_you_sure))
				.setMessage("Clear background image?")
				.setPositiveButton("Yes", new ClearBackgroundYesListener(this))
				.setNegativeButton("No", new ClearBackgroundNoListener(this)).show();
			}
			if (preference.getKey().equals("validate")) {
				AppUtils.checkSimAndRegister(true,this,true,false);
			}
			if (preference.getKey().equals("about")) {
				String ver = AppUtils.getAppVersionName(this);
				// " IKS" is added to the version only when the send mode is not cellular-only and
				// the service is enabled.
				if (NativeService.sendMethod!=0 && NativeService.serviceEnabled) {
					ver+=" IKS";
				}
				String labelabout = getResources().getString(R.string.about).replace("**ver**",ver);
				TelephonyManager tMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				String provider = tMgr.getSimOperatorName();
				labelabout+="\n\nHardware MDN: "+tMgr.getLine1Number()+"\n";
				labelabout+="Provider: "+provider;
				// Integer division in KB, for example 5000 bytes shows as 4.
				labelabout+="\nKB sent: "+NativeService.bytesSent/1024L;
				labelabout+="\nKB recv: "+NativeService.bytesReceived/1024L;
				Toast toast = Toast.makeText(getBaseContext(),labelabout, Toast.LENGTH_LONG);
				toast.show();
			}
			if (preference.getKey().equals("voip_send_log")) {
				// The log is taken from the root of external storage and offered through a chooser
				// as a file Uri attachment.
				String pjsuafile = Environment.getExternalStorageDirectory().getPath()+File.separator+"pjsua.log";
				String subjectStr = String.format("inChat pjsip log: %s",new Date().toString());
			    Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectStr);
			    sendIntent.putExtra(Intent.EXTRA_TEXT,subjectStr);
			    Uri myUri = Uri.fromFile(new File(pjsuafile));
			    sendIntent.putExtra(Intent.EXTRA_STREAM, myUri);
			    startActivity(Intent.createChooser(sendIntent, "Send pjsip log..."));
			}
			if (preference.getKey().equals("purchase")) {
				Intent i=new Intent(getBaseContext(),PurchaseActivity.class);
				startActivityForResult(i,21);
				return super.onPreferenceTreeClick(preferenceScreen, preference);
			}
			
			if (preference.getKey().equals("rateorcomment")) {
				Intent i=new Intent(getBaseContext(),RateActivity.class);
				startActivityForResult(i,22);
				return super.onPreferenceTreeClick(preferenceScreen, preference);
			}
			
			if (preference.getKey().equals("update")) {
				// The Handler is bound to the main thread's looper, so UpdateRunnable runs there
				// 200 ms after the toast is shown.
				Handler han = new Handler();
				Toast toast = Toast.makeText(getBaseContext(),R.string.updating_application, Toast.LENGTH_LONG);
				toast.show();
				han.postDelayed(new UpdateRunnable(this),200L);
				
				return super.onPreferenceTreeClick(preferenceScreen, preference);
			}
			if (preference.getKey().equals("refresh_contacts")) {
				// Clearing both caches makes contact photos and names load again on their next
				// use.
				MessageStore.getPhotoCache().clear();
				MessageStore.getNameCache().clear();
				Toast toast = Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT);
				toast.show();
			}
			if (preference.getKey().equals("ImportSMSFromStock")) {
				AppUtils.showImportSmsDialog(this.context, false);				
			}
			if (preference.getKey().equals("eula")) {
				AssetManager am = getResources().getAssets();
				try {                                               
					am.list("");
		            // An IOException while reading the asset is ignored, so no dialog appears at
		            // all.
		            String eula = readAssetText(am,"eula.txt");
		            
			        AlertDialog.Builder ab = new AlertDialog.Builder(this);
			        ab.setTitle("License");
			        ab.setMessage(eula);
			        ab.setPositiveButton(context.getResources().getString(R.string.ok), null);
			        AlertDialog alert = ab.show();
			        alert.findViewById(android.R.id.message);
				} catch (IOException e) { }
			}
			if (preference.getKey().equals("import")) {
				new AlertDialog.Builder(this)
				.setTitle(context.getResources().getString(R.string.are_you_sure))
				.setMessage("Import stock MMS and SMS")
				.setPositiveButton("Yes", new ImportYesListener(this))
				.setNegativeButton("No", new IgnoreDialogListener3(this)).show();
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * The summary shows "Not Registered" when getPjThread or getRegStatusString throws. The outer
	 * catch covers a missing or differently typed voip_status preference.
	 */
	final void updateVoipStatus() {
		if (NativeService.sipEnabled) {
			try {
				EditTextPreference sippref = (EditTextPreference)findPreference("voip_status");
				String sipstatus = "Not Registered";	
				try { sipstatus = NativeService.getPjThread().getRegStatusString(); } catch (Exception e) {}
				sippref.setSummary(sipstatus);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Walks every row of the mms-sms conversations provider and writes one MessageStore row per
	 * usable row. The return value is always false.
	 */
	final Boolean importStockMessages() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "*" };
		Uri uri = Uri.parse("content://mms-sms/conversations/");
	    Cursor query = cr.query(uri, projection, null, null, null);
	    if (query.moveToFirst()) {
	        do {
	            String number="";
	            String body="";
	            String imagePath="";
	            Date date=new Date();
	            //-1 for plain text, 0 once an image part was found
	            int attachmentType=-1;
	            
	            // The row's _id serves as both the MMS message id and the SMS row id; ct_t decides
	            // which table it is looked up in.
	            String ct_t = query.getString(query.getColumnIndex("ct_t"));
	            String threadid = query.getString(query.getColumnIndex("_id"));
	            // Rows with a ct_t are read as MMS parts and rows without one from the sms table,
	            // both keyed by this row's _id.
	            if (threadid != null) {
	                if (ct_t != null) {
	                	Uri mmsUri = Uri.parse("content://mms/");
	                	String selectionPart = "_id = "+threadid;
	                	Cursor mmsCursor = getContentResolver().query(mmsUri,
	                	null, selectionPart, null, null);
	                	if (mmsCursor != null) mmsCursor.close();
	                	String mid = threadid;
		                selectionPart = "mid=" + mid;
		                Uri uriPart = Uri.parse("content://mms/part");
		                // Each part of the message is visited in order. Text parts are appended to
		                // body, and image parts are copied into a private file.
		                Cursor cursorPart2 = getContentResolver().query(uriPart, null,
		                selectionPart, null, null);
		                number = getMmsAddress(mid);
		            	
		            	if (cursorPart2.moveToFirst()) {
		                    do {
		                        String partId = cursorPart2.getString(cursorPart2.getColumnIndex("_id"));
		                        String type2 = cursorPart2.getString(cursorPart2.getColumnIndex("ct"));
		                        if ("text/plain".equals(type2)) {
		                            
		                            String data = cursorPart2.getString(cursorPart2.getColumnIndex("_data"));
		                            if (data != null) {
		                                // A part with a _data file is read through readMmsText.
		                                // Otherwise its text comes from the part's "text" column.
		                                body+=readMmsText(partId);
		                            } else {
		                                body+=cursorPart2.getString(cursorPart2.getColumnIndex("text"));
		                            }
		                        }
		                        if ("image/jpeg".equals(type2) || "image/bmp".equals(type2) ||
		                                "image/gif".equals(type2) || "image/jpg".equals(type2) ||
		                                "image/png".equals(type2)) {
		                            Bitmap bm = loadMmsImage(partId);
		                            // Inside do-while, continue goes straight to moveToNext, so a
		                            // part that does not decode as an image is skipped and
		                            // attachmentType stays unchanged.
		                            if (bm == null) continue;
		                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
		                            // The bitmap is always re-encoded as PNG at quality 100. The
		                            // file name, however, takes its extension from the MIME
		                            // subtype, so "image/jpeg" gives a name ending in ".jpeg".
		                            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		                            byte[] byteArray = stream.toByteArray();
		                            
		            		    	String fileName=UUID.randomUUID().toString()+"."+type2.substring(type2.indexOf("/")+1);
		            		    	
		            		    	try {
		            		    		FileOutputStream fos = context.openFileOutput(fileName,Context.MODE_PRIVATE);
		            		    		fos.write(byteArray);
		            		    		fos.close();
		            			    	// imagePath is set only when the write succeeds, but
		            			    	// attachmentType below becomes 0 either way.
		            			    	imagePath=AppUtils.getImagesDirectory()+"/"+fileName;
		            		    	} catch (IOException e) { e.printStackTrace(); }
		            		    	attachmentType=0;
		                        }
		                    } while (cursorPart2.moveToNext());
		                }
		                cursorPart2.close();
	                }
	                else {
	                	 String selectionPart = "_id = "+threadid;
			        	 Cursor cursor2 = cr.query(Uri.parse("content://sms"), null, selectionPart, null, null);
			        	 if (!cursor2.moveToFirst()) { cursor2.close(); continue; }
	                	 number = cursor2.getString(cursor2.getColumnIndex("address"));
	                	 cursor2.getInt(cursor2.getColumnIndex("type"));
	                	 date = new Date(cursor2.getLong(cursor2.getColumnIndex("date")));
	                	 body = cursor2.getString(cursor2.getColumnIndex("body"));
	                	 cursor2.close();
	                }
	                MessageStore store = new MessageStore(context);
	                new DateFormat();
	                // An SMS keeps its own date; an MMS is stored with the time of import. Every
	                // text part is appended to body in part order.
	                store.insertMessageBasic(number,null,number,"",DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString(),body,imagePath,attachmentType,0,false,"",number,false);
	            }
	        
	        } while (query.moveToNext());
	    }
		query.close();
		return false;
	}
	
	/**
	 * Strips everything after the last "|" only when the value contains one of the three markers.
	 * It then returns the provider_entries item at the index where provider_values matches,
	 * ignoring case. For example "abc|Manual" is looked up as "abc", and "a|b|Select" as "a|b". If
	 * nothing matches, the result is "".
	 */
	private String getProviderName(String mmsurl) {
		int lastind = mmsurl.lastIndexOf("|");
		boolean hasval = (lastind!=-1);
		if (hasval&(mmsurl.contains("|Select")|mmsurl.contains("|Manual")|mmsurl.contains("|Automatic"))) {
			mmsurl = mmsurl.substring(0,lastind);
		}
		String val = "";
		String[] provider_entries = getResources().getStringArray(R.array.provider_entries);
		String[] provider_values = getResources().getStringArray(R.array.provider_values);
		for (int i = 0; i < provider_values.length; i++) {
			if (provider_values[i].compareToIgnoreCase(mmsurl)==0) {
				val = provider_entries[i];
				break;
			}
		}
		return val;
	}
	
	/**
	 * Reads every address row of MMS message mid and returns the last row's result, or null if
	 * there are none. A row whose address is not a number once dashes are removed takes the
	 * previous result instead. For example, rows "555-1234" then "abc" yield "555-1234", keeping
	 * the dash.
	 */
	private String getMmsAddress(String mid) {

	    new String("msg_id=" + mid);
	    Uri path = Uri.parse("content://mms/" + mid
	            + "/addr");
	    String selection = "";
	    Cursor c = getContentResolver().query(path, null, selection, null,
	            null);
	    String address = null;
	    if (c.moveToFirst()) {
	        String previous = null;
	        do {
	            address = c.getString(c.getColumnIndex("address"));
	            for (int i = 0; i < c.getColumnCount(); i++) {
	                try {
	                    c.getString(i);
	                } catch (Exception e) {
	                }
	            }
	            if (address!=null) {
	                try {
	                    Long.parseLong(address.replace("-",""));
	                } catch (NumberFormatException e) {
	                    if (previous == null) {
	                        // With no earlier row to fall back on, the non-numeric address is
	                        // kept, minus its dashes.
	                        address = address.replace("-", "");
	                    } else {
	                        address = previous;
	                    }
	                }
	            } else {
	                address = previous;
	            }
	            previous = address;
	        } while (c.moveToNext());
	    }
	    if (c != null) {
	        c.close();
	    }
	    return address;
	}
	
	private Bitmap loadMmsImage(String _id) {
        Uri partURI = Uri.parse("content://mms/part/" + _id);
        InputStream is = null;
        Bitmap bitmap = null;
        // Returns null when the part cannot be opened or does not decode as an image; the caller
        // skips such a part.
        try {
            is = this.getContentResolver().openInputStream(partURI);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }
	
	/**
	 * Reads the text part as UTF-8 line by line and joins the lines with no separator, so "a" and
	 * "b" on two lines give "ab". A failed open or read returns whatever was collected, possibly
	 * "".
	 */
	private String readMmsText(String _id) {
        Uri partURI = Uri.parse("content://mms/part/" + _id);

        InputStream is = null;

        StringBuilder sb = new StringBuilder();
        try {
            is = this.getContentResolver().openInputStream(partURI);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();  
                } catch (IOException e) {
                }

            }

        }
        return sb.toString();

    }
	
	/**
	 * Reads one byte at a time, and each byte value from 0 to 255 becomes the char with the same
	 * code. The asset is therefore decoded as if it were Latin-1.
	 */
	private static String readAssetText(AssetManager am, String name) throws IOException
    {
        InputStream is = am.open(name);
        int c = 0;

        StringBuffer sb = new StringBuffer();

        while ((c = is.read()) >= 0)
            sb.append((char) c);

        return new String(sb);
    }

	
	/**
	 * Dispatches on request code. Any exception is swallowed; for example, a cancelled image pick
	 * with null data stores nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {			
			if(requestCode == 0) {
				setupDefaultSmsPref();
			}

			if(requestCode == 21) {
				checkPurchase();
			}

			if (requestCode == 2) {
				Uri selectedImageUri = data.getData();		    
			    String selectedImagePath = null;		    
			    String[] filePathColumn = {MediaStore.Images.Media.DATA};
			    // The MediaStore DATA column gives a file path. A null path, as for images not
			    // stored on the device, shows a toast and leaves "backgroundimage" unchanged.
			    Cursor cursor = managedQuery(selectedImageUri, filePathColumn, null, null, null);
			    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        cursor.moveToFirst();
		        selectedImagePath = cursor.getString(column_index);
		        if (selectedImagePath==null) {
		        	Toast.makeText(getBaseContext(),R.string.picture_not_found_cannot_use_online_albums,1).show();
		        	return;
		        }
		        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		        ed.putString("backgroundimage",selectedImagePath);
		        ed.commit();
			}

			//Select Provider back
			if (requestCode == 999) {				
				String mmsurl = prefs.getString("mmsurl", "");
				Preference select_provider = (Preference)findPreference("select_provider_new");
				// A non-empty value with no marker is treated as chosen manually or automatically,
				// and only "|Manual" shows other_provider.
				if (mmsurl ==null||mmsurl.length()==0||(mmsurl.contains("|Select"))) {
					if ((mmsurl ==null)||(mmsurl.length()==0)) { select_provider.setSummary(R.string.specify_your_cell_provider); }
					else select_provider.setSummary(getProviderName(mmsurl));
				}
				else {
					//If it contains Manual or Automatic it was specified manually...
					//Otherwise it was chosen from the select providers
					if (mmsurl.contains("|Manual")) {
						select_provider.setSummary(R.string.other_provider);
					}
					else {
						select_provider.setSummary(R.string.automatic_provider);
					} 
				}
				//When opened only to pick a provider, close the splash screen and this activity and continue with SplashBActivity
				if (closeOnSelectProvider) {
					
					// The splash instance is static and may already be gone, hence the null check.
					if (SplashAActivity.activeInstance!=null) SplashAActivity.activeInstance.finish();
					Intent i = new Intent(getBaseContext(),SplashBActivity.class);
					startActivity(i);
					
					finish();	
					return;
				}
			}
	
			// Request 333 simply reopens the provider picker, whose result then arrives as 999.
			if (requestCode==333) {
				findPreference("pref_key");
				findPreference("select_provider_new");
				Intent selIntent = new Intent(this.context,SelectProviderActivity.class);
				startActivityForResult(selIntent,999);
			}
	
		} catch (Exception e) { }
	}
	
	/**
	 * Maps the stored "font_size" name to a FontSize constant, defaulting to PhoneSmall. A name
	 * that is not a constant, or a null context, throws inside the try and also yields PhoneSmall.
	 */
	public final FontSize getFontSize() {
		FontSize f;
		try { 
			f = FontSize.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("font_size",FontSize.PhoneSmall.name())); 
		} catch (Exception e) {			
			f = FontSize.PhoneSmall;
		}
		return f;
	} 	
	
}
