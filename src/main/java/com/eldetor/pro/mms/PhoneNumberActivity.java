package com.eldetor.pro.mms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Completes a short phone number (8 to 10 digits) to the full international number of at least 11
 * digits: the country code of the own number is offered in front of it. Started for request 17
 * with the extras m11dRecipientPhone and m11dRecipientName; returns the digits under "returnKey1",
 * or "" when cancelled.
 */
public class PhoneNumberActivity extends MyActivity implements View.OnClickListener {

	private EditText countryCodeEdit;
	private EditText numberEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_number);

		String number = "";
		String name = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			number = extras.getString("m11dRecipientPhone", "");
			name = extras.getString("m11dRecipientName");
		}

		((TextView) findViewById(R.id.textViewPhoneNumberName)).setText(name != null ? name : number);
		countryCodeEdit = (EditText) findViewById(R.id.editTextCountryCode);
		numberEdit = (EditText) findViewById(R.id.editTextPhoneNumber);
		countryCodeEdit.setText(AppUtils.detectCountryCode(this));
		numberEdit.setText(number);

		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String fullNumber = "";
		if (view.getId() == R.id.btnOk) {
			fullNumber = (countryCodeEdit.getText().toString() + numberEdit.getText().toString()).replaceAll("[^0-9]", "");
			if (fullNumber.length() < 11) {
				Toast.makeText(this, R.string.phone_number_too_short, Toast.LENGTH_LONG).show();
				return;
			}
		}
		Intent result = new Intent();
		result.putExtra("returnKey1", fullNumber);
		setResult(RESULT_OK, result);
		finish();
	}
}
