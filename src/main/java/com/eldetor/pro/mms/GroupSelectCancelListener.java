/*
 * Cancel button of the group picker: it finishes with RESULT_OK and an empty returnKey1 extra, so
 * the caller sees an empty selection rather than a cancellation.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class GroupSelectCancelListener implements View.OnClickListener {
	
	final SelectGroupActivity activity;
	
	
	
	GroupSelectCancelListener(SelectGroupActivity activity) {
		this.activity = activity;
	}
	
	
		@Override
		public void onClick(View view) {
			Intent _int = new Intent();
			_int.putExtra("returnKey1", "");
			activity.setResult(Activity.RESULT_OK, _int);
			activity.finish();					
		}
}
