/*
 * Handles a tap in the country list. The tapped position indexes countryFlags and countryCodes
 * together, so both arrays must follow the adapter's order. Afterwards it clears pickerState,
 * dismisses the picker and moves focus to the number field.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectedListener implements AdapterView.OnItemClickListener {
  final CountryPickerClickListener owner;

  CountrySelectedListener(CountryPickerClickListener countryPickerClickListener) {
    this.owner = countryPickerClickListener;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    this.owner.activity.flagView.setImageResource(this.owner.activity.countryFlags[position]);
    this.owner.activity.countryCodeView.setText(this.owner.activity.countryCodes[position]);
    this.owner.activity.pickerState = 0;
    this.owner.activity.countryDialog.dismiss();
    this.owner.activity.numberView.requestFocus();
  }
}
