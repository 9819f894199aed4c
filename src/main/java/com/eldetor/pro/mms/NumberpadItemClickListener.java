/*
 * Turns a tap on a keypad grid cell into NumberpadActivity.insertDigit with the cell's position;
 * the view and id are ignored.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;

final class NumberpadItemClickListener implements AdapterView.OnItemClickListener {
	final NumberpadActivity activity;

	NumberpadItemClickListener(NumberpadActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		NumberpadActivity.insertDigit(this.activity, position);
	}
}
