/*
 * Caches the three child views of a country row so that rebinding skips findViewById.
 */
package com.eldetor.pro.mms;

import android.widget.ImageView;
import android.widget.TextView;

final class CountryViewHolder {
	
	TextView countryName;
    TextView countryCode;
    ImageView flag;
        
        
        CountryViewHolder() {
	    }
}
