/*
 * Opens HoudiniMmsActivity for a tapped group row. It forwards the recipient, group name and group
 * flag from the row's ContentValues, together with the message and attachment data given at
 * construction, and then finishes the group picker.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

final class GroupItemClickListener implements AdapterView.OnItemClickListener {
	
	final SelectGroupActivity activity;

	private final ListView listView;
	private final String message;
	private final String attach_path;
	private final int attachType;
	private final ArrayList attachments;


	GroupItemClickListener(SelectGroupActivity activity, ListView listView, String message, String attach_path, int attach_type, ArrayList attachments) {
		this.activity = activity;
		this.listView = listView;
		this.message = message;
		this.attach_path = attach_path;
		this.attachType = attach_type;
		this.attachments = attachments;
	}

	
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			// The item comes from the list view's adapter, so position must index that adapter;
			// rows without a recipient are ignored.
			final ContentValues contact = (ContentValues) listView.getAdapter().getItem(position);
			if (contact.getAsString("recipient") != null) {
				
	  	        final Intent intent = new Intent(activity.getBaseContext(), HoudiniMmsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("recipient", contact.getAsString("recipient"));
				intent.putExtra("groupname", contact.getAsString("fromname"));
				intent.putExtra("isgroup", contact.getAsInteger("isgroup"));
				intent.putExtra("msg", message);
		    	intent.putExtra("attach_path", attach_path);
		    	intent.putExtra("attach_type", attachType); 
		    	// The attachments list is sent only when it holds two or more items; with zero or
		    	// one item only attach_path and attach_type are sent.
		    	if (attachments != null && attachments.size() > 1) intent.putExtra("attachments", attachments); 
		        activity.startActivityForResult(intent, 10);
				activity.finish();
			}
		        
		}
}
