/*
 * Handles the No button of the provider confirmation dialog; its empty handler lets the dialog
 * close without storing anything.
 */
package com.eldetor.pro.mms;

import android.content.DialogInterface;

final class ApnCancelClickListener implements DialogInterface.OnClickListener {
	
	final ApnItemClickListener parent;
	
	
	
	ApnCancelClickListener(ApnItemClickListener parent) {
		this.parent = parent;
	}
	
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
}
