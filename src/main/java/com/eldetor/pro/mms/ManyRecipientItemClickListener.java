/*
 * When a recipient suggestion is picked, focus moves to the message field; the position and id of
 * the item are not used.
 */
package com.eldetor.pro.mms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class ManyRecipientItemClickListener implements AdapterView.OnItemClickListener {
	final HoudiniMmsManyActivity activity;

	ManyRecipientItemClickListener(HoudiniMmsManyActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		((EditText) activity.findViewById(R.id.editTextMessage)).requestFocus();
	}
}
