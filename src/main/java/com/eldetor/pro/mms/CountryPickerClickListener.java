/*
 * Builds and shows the country picker: a CountryPickerDialog listing activity.countryList through
 * CountryCodeAdapter, whose item taps go to CountrySelectedListener. The dialog is stored on the
 * activity, and pickerState is set to 1; CountryPickerDialog and CountrySelectedListener later
 * read it and reset it.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.ListView;

final class CountryPickerClickListener implements View.OnClickListener {
  final RegisterWizardActivity activity;

  CountryPickerClickListener(RegisterWizardActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    this.activity.countryDialog = new CountryPickerDialog(this, this.activity);
    // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView,
    // otherwise the dialog throws.
    this.activity.countryDialog.requestWindowFeature(1);
    this.activity.countryDialog.setContentView(R.layout.phonenumber_list);
    this.activity.countryDialog.setCanceledOnTouchOutside(true);
    ListView listView = this.activity.countryDialog.findViewById(R.id.listViewCountry);
    CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(this.activity, this.activity, this.activity.countryList);
    listView.setAdapter(countryCodeAdapter);
    listView.setItemsCanFocus(false);
    listView.setOnItemClickListener(new CountrySelectedListener(this));
    this.activity.countryDialog.show();
    // A pickerState of 1 marks the picker as open, and the dialog's back-key handler acts on that
    // value alone.
    this.activity.pickerState = 1;
  }
}
