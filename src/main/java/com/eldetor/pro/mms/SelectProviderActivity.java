package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

/**
 * MMS provider choice, started by Preferences for result 999. Automatic mode lists the device's
 * current APNs, select mode the provider_entries/provider_values table, and manual mode takes
 * the MMSC, proxy, port, user and password. The choice is stored in pref "mmsurl" as
 * url[|proxy|port[|user|pass]]|Automatic, |Select or |Manual.
 */
public class SelectProviderActivity extends MyActivity {

	static SelectProviderActivity instance = null;
	static String[] autoNames;
	static String[] autoUrls;
	static String[] manualNames;
	static String[] manualUrls;

	SharedPreferences prefs;
	Timer filterTimer = null;
	/** Row of the stored provider in the shown list, -1 when none. */
	int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_provider);
		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		autoNames = (String[]) AppUtils.getMmscUrls(this).toArray(new String[0]);
		autoUrls = AppUtils.getMmsApnSettings(this, autoNames.length);
		manualNames = getResources().getStringArray(R.array.provider_entries);
		manualUrls = getResources().getStringArray(R.array.provider_values);

		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new ApnItemClickListener(this));
		EditText filter = findViewById(R.id.editText);
		filter.addTextChangedListener(new ProviderFilterTextWatcher(this, filter));
		findViewById(R.id.buttonOK).setOnClickListener(new MmsUrlClickListener(this));

		// Checking the stored mode fires ApnModeChangeListener, which fills the list or the form.
		RadioGroup group = findViewById(R.id.radioGroupAPN);
		group.setOnCheckedChangeListener(new ApnModeChangeListener(this));
		String mmsurl = prefs.getString("mmsurl", "");
		if (mmsurl.endsWith("|Manual")) group.check(R.id.radioManualAPN);
		else if (mmsurl.endsWith("|Select") || autoNames.length == 0) group.check(R.id.radioSelectAPN);
		else group.check(R.id.radioAutomaticAPN);
	}

	/**
	 * Fills listView with the names of the checked mode that contain filter (case-insensitive)
	 * and marks the stored provider.
	 */
	final void populateList(Activity activity, ListView listView, String filter) {
		boolean automatic = ((RadioButton) activity.findViewById(R.id.radioAutomaticAPN)).isChecked();
		String[] names = automatic ? autoNames : manualNames;
		String[] urls = automatic ? autoUrls : manualUrls;
		String mmsurl = prefs.getString("mmsurl", "");
		ArrayList items = new ArrayList();
		resetSelection();
		for (int i = 0; i < names.length; i++) {
			if (names[i].toLowerCase().contains(filter.toLowerCase())) {
				if ((urls[i] + (automatic ? "|Automatic" : "|Select")).equalsIgnoreCase(mmsurl)) selectedIndex = items.size();
				items.add(names[i]);
			}
		}
		if (filter.length() == 0) {
			listView.setAdapter(new ProviderChoiceAdapter(this, activity, items, items));
			listView.post(new ScrollToSelectionRunnable(this, listView));
		}
		else {
			listView.setAdapter(new ProviderChoiceAdapterAlt(this, activity, items, items));
			listView.post(new ScrollToTopRunnable(this, listView));
		}
	}

	/**
	 * Forgets the marked row before another list is shown.
	 */
	final void resetSelection() {
		selectedIndex = -1;
	}

	/**
	 * Puts the parts of a stored "url|proxy|port|user|pass|mode" string into the manual form.
	 */
	final void showManualUrl(String mmsurl) {
		int[] ids = {R.id.editTextMMSCServerUrl, R.id.editTextMMSProxyUrl, R.id.editTextMMSProxyPort, R.id.editTextMMSProxyUsername, R.id.editTextMMSProxyPassword};
		String[] parts = mmsurl.split("\\|");
		for (int i = 0; i < ids.length; i++) {
			((EditText) findViewById(ids[i])).setText(i < parts.length && !isMode(parts[i]) ? parts[i] : "");
		}
	}

	/**
	 * One line per part of a "url|proxy|port|user|pass|mode" string, for the confirmation dialog.
	 */
	static String formatMessage(String mmsString) {
		String[] labels = {"MMSC: ", "Proxy: ", "Port: ", "User: ", "Password: "};
		String[] parts = mmsString.split("\\|");
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			message.append(i >= labels.length || (i > 0 && isMode(parts[i])) ? "Mode: " : labels[i]).append(parts[i]).append('\n');
		}
		return message.toString().trim();
	}

	private static boolean isMode(String part) {
		return part.equals("Automatic") || part.equals("Select") || part.equals("Manual");
	}

	/**
	 * Nothing stored is in the shown list: asks the user to pick a provider from it.
	 */
	static void handleEmptySelection(SelectProviderActivity activity, ListView listView) {
		if (listView.getCount() > 0) {
			Toast.makeText(activity, R.string.please_select_your_cell_provider, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) instance = null;
		if (filterTimer != null) filterTimer.cancel();
		super.onDestroy();
	}
}
