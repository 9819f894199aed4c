/*
 * Rebuilds the member list shown on CreateGroupActivity. When the static recipientNumber is an
 * empty string, it first copies the typed recipient and its shown name into the static fields,
 * stripping phone formatting from the number. It then has MessageStore load the group contacts
 * into the list, read-only only when editing a group that realmDn does not own.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

final class GroupRefreshRunnable implements Runnable {

	final CreateGroupActivity activity;
	private final CreateGroupActivity activityContext;

	GroupRefreshRunnable(CreateGroupActivity createGroupActivity, CreateGroupActivity targetActivity) {
		activity = createGroupActivity;
		activityContext = targetActivity;
	}

	public final void run() {
		try {
			boolean readOnly = false;
			AutoCompleteTextView autocompletetextview = activityContext.findViewById(R.id.autoCompleteTextViewRecipient);
			TextView textview = activityContext.findViewById(R.id.textViewRecipient);
			// A null recipientNumber is left alone; only an empty one is filled from the input
			// fields.
			if (CreateGroupActivity.recipientNumber != null && CreateGroupActivity.recipientNumber.length() == 0) {
				CreateGroupActivity.recipientName = textview.getText().toString();
				CreateGroupActivity.recipientNumber = autocompletetextview.getText().toString();
				CreateGroupActivity.recipientNumber = AppUtils.stripPhoneFormatting(CreateGroupActivity.recipientNumber);
				CreateGroupActivity.recipientNumber.length();
				
			}
			MessageStore messageStore = new MessageStore(activityContext);
			ListView listView = activityContext.findViewById(R.id.listView);
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String s = activity.ownerNumber;
			// Example: realmDn A, owner B and editing gives readOnly true; owner A, or not
			// editing, gives false.
			boolean notOwner = !NativeService.realmDn.equalsIgnoreCase(s);
			if (activity.isEditingGroup.booleanValue())
				readOnly = notOwner;
			messageStore.loadGroupContacts(activityContext, listView, layoutInflater, readOnly, activity.ownerNumber);
		} catch (Exception e) {
			Log.e("GroupRefreshRunnable", "Failed to rebuild group member list", e);
		}
	}
}
