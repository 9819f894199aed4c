package com.eldetor.pro.mms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registration wizard, started for result 333. Step 1 takes the country code and the phone
 * number; after the confirmation (ResendCodeClickListener) the server sends a code by SMS. Step 2
 * takes that code, typed or filled in from the activation message, and RegisterCodeCheckTask
 * validates it. Success returns RESULT_OK with result "ok" (RegisterSuccessFinisher).
 */
public class RegisterWizardActivity extends MyActivity {

	static RegisterWizardActivity instance = null;
	/**
	 * Seconds waited for the code before the back button shows again; -1 stops the wait.
	 */
	static int waitSeconds = 0;

	/** 1 = enter the number, 2 = enter the code. */
	int currentStep = 1;
	int restartStep = 1;
	/** True until RegisterSuccessFinisher completes the registration. */
	boolean registering = true;

	/** Country rows in display order; the arrays below share their indices. */
	String[] countryList;
	String[] countryNames;
	String[] countryCodes;
	int[] countryFlags;
	Dialog countryDialog;
	/** 1 while the country picker is open. */
	int pickerState = 0;

	ImageView flagView;
	EditText countryCodeView;
	EditText numberView;
	TextView lengthCounter;

	String countryPrefix = "";
	String phoneNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_wizard);
		instance = this;
		loadCountries();

		flagView = (ImageView) findViewById(R.id.imageViewFlag);
		countryCodeView = (EditText) findViewById(R.id.editTextCountryCode);
		numberView = (EditText) findViewById(R.id.editTextPhone);
		lengthCounter = (TextView) findViewById(R.id.textViewLength);

		PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher(this, (byte) 0);
		countryCodeView.addTextChangedListener(watcher);
		numberView.addTextChangedListener(watcher);
		countryCodeView.setOnFocusChangeListener(new ClearErrorFocusListener(this));
		numberView.setOnFocusChangeListener(new ClearErrorFocusListener(this));
		flagView.setOnClickListener(new CountryPickerClickListener(this));
		numberView.setOnEditorActionListener(new EditorActionSubmitListener(this));
		((EditText) findViewById(R.id.editTextNumber)).setOnEditorActionListener(new EditorDoneListener(this));
		findViewById(R.id.buttonNext).setOnClickListener(new RegisterSubmitClickListener(this));
		findViewById(R.id.buttonPrev).setOnClickListener(new RetryClickListener(this));

		// The code of the registered number, else the one of the SIM's country.
		String code = AppUtils.detectCountryCode(this);
		if (code.length() == 0) {
			String iso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
			code = AppUtils.countryCallingCode(iso == null ? "" : iso);
		}
		countryCodeView.setText(code);
		showStep();
	}

	/**
	 * Every country with a calling code, sorted by name. A flag is the drawable "_" + ISO code
	 * when present, else "_unknown".
	 */
	private void loadCountries() {
		TreeMap countries = new TreeMap();
		String[] isoCodes = Locale.getISOCountries();
		for (int i = 0; i < isoCodes.length; i++) {
			if (AppUtils.countryCallingCode(isoCodes[i]).length() > 0) {
				countries.put(new Locale("", isoCodes[i]).getDisplayCountry(), isoCodes[i]);
			}
		}
		countryNames = new String[countries.size()];
		countryCodes = new String[countries.size()];
		countryFlags = new int[countries.size()];
		Iterator iterator = countries.entrySet().iterator();
		for (int i = 0; iterator.hasNext(); i++) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String iso = (String) entry.getValue();
			countryNames[i] = (String) entry.getKey();
			countryCodes[i] = AppUtils.countryCallingCode(iso);
			countryFlags[i] = getResources().getIdentifier("_" + iso.toLowerCase(), "drawable", getPackageName());
			if (countryFlags[i] == 0) countryFlags[i] = R.drawable._unknown;
		}
		countryList = countryNames;
	}

	/**
	 * Shows the views of currentStep.
	 */
	final void showStep() {
		findViewById(R.id.layoutPhone).setVisibility(currentStep == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.editTextNumber).setVisibility(currentStep == 2 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.textViewStep)).setText(currentStep == 1 ? R.string.register_enter_number : R.string.register_enter_code);
		if (currentStep == 1) findViewById(R.id.buttonPrev).setVisibility(View.INVISIBLE);
		else findViewById(R.id.buttonNext).setEnabled(true);
	}

	/**
	 * Next / Done. Step 1 asks to confirm the number before the code is requested; step 2 checks
	 * the code on a worker thread.
	 */
	final void submitStep() {
		if (!registering) return;
		if (currentStep == 1) {
			countryPrefix = countryCodeView.getText().toString().trim();
			phoneNumber = numberView.getText().toString().trim();
			if (phoneNumber.length() == 0) {
				Toast.makeText(this, R.string.no_phone_number_specified, Toast.LENGTH_LONG).show();
				return;
			}
			waitSeconds = 0;
			new AlertDialog.Builder(this)
				.setTitle(R.string.are_you_sure)
				.setMessage("+" + countryPrefix + " " + phoneNumber)
				.setPositiveButton(R.string.yes, new ResendCodeClickListener(this))
				.setNegativeButton(R.string.no, new DismissListener(this))
				.show();
		}
		else {
			String code = ((EditText) findViewById(R.id.editTextNumber)).getText().toString().trim();
			ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.Validating_please_wait));
			new Thread(new RegisterCodeCheckTask(this, code, dialog)).start();
		}
	}

	/**
	 * Back to the number entry, stopping the wait for the code.
	 */
	final void retry() {
		waitSeconds = -1;
		currentStep = restartStep;
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		showStep();
	}

	/**
	 * Activation SMS received by the app (MmsDownloadTask).
	 */
	static void onActivationCode(String sms) {
		if (instance != null) instance.runOnUiThread(new AutoFillCodeRunnable(sms));
	}

	@Override
	protected void onDestroy() {
		if (instance == this) instance = null;
		waitSeconds = -1;
		super.onDestroy();
	}
}
