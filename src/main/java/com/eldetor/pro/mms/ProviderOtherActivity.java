/*
 * Shows a screen for entering MMS server and proxy settings, prefilled from a "mmsurl" extra whose
 * fields are separated by pipes. A static field allows one live instance: a second launch finishes
 * itself before it registers or wires its buttons, and onDestroy clears the field. The OK and
 * Cancel buttons are handled by listener objects that receive this activity. The activity result
 * is set to "error" before any field is filled.
 */
package com.eldetor.pro.mms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;


public class ProviderOtherActivity extends MyActivity {
	
	public static ProviderOtherActivity activeInstance=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		final ProviderOtherActivity m_context = this;
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.provider_other);	
		
		// This check comes after setContentView, so a duplicate inflates its layout and then
		// finishes. Returning here keeps it from overwriting activeInstance or attaching
		// listeners.
		if(ProviderOtherActivity.activeInstance != null) {
			finish();
			return;
		}
		ProviderOtherActivity.activeInstance = this;
		
		Button buttonOK = findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new SaveMmsSettingsListener(m_context));	
		Button buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new CancelProviderListener(m_context));
		
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("result","error");
		setResult(RESULT_OK,returnIntent);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		Bundle b = getIntent().getExtras();
		String mmsurl = b.getString("mmsurl");
		
		if(mmsurl!=null && mmsurl.length()>0){
			EditText editTextMMSCServerUrl=findViewById(R.id.editTextMMSCServerUrl);
			EditText editTextMMSProxyUrl=findViewById(R.id.editTextMMSProxyUrl);
			EditText editTextMMSProxyPort=findViewById(R.id.editTextMMSProxyPort);
			EditText editTextMMSProxyUsername=findViewById(R.id.editTextMMSProxyUsername);
			EditText editTextMMSProxyPassword=findViewById(R.id.editTextMMSProxyPassword);
			
			// The limit of -1 keeps trailing empty fields, so "srv|proxy|" splits into three
			// tokens with an empty port, not two.
			String[] st2 = mmsurl.split("\\|", -1);
			int tokenCount = st2.length;
			
			// With fewer than three tokens the whole string, pipes included, goes into the server
			// field; "a|b" fills only the server URL, with "a|b".
			if(tokenCount < 3){
				editTextMMSCServerUrl.append(mmsurl);
			} else {
				String serverurl = st2[0];
				String proxyurl = st2[1];
				String proxyport = st2[2];
				
				editTextMMSCServerUrl.append(serverurl);
				editTextMMSProxyUrl.append(proxyurl);
				editTextMMSProxyPort.append(proxyport);
				
				// Username and password are filled only when both tokens exist; exactly four
				// tokens leaves the fourth one unused.
				if(tokenCount >= 5){
					String proxyusername = st2[3];
					String proxypassword = st2[4];
					editTextMMSProxyUsername.append(proxyusername);
					editTextMMSProxyPassword.append(proxypassword);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The field is cleared only while it still points here, so a destroyed duplicate, which
		// never registered, cannot unregister the live instance.
		if(ProviderOtherActivity.activeInstance == this)
			ProviderOtherActivity.activeInstance = null;
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
	
}
