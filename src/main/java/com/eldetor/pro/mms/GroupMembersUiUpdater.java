/*
 * UI-thread step that follows GroupMembersLoaderThread. It switches the member screen to a
 * read-only layout for non-owners or to an editing layout for the owner, by checking whether
 * realmDn equals the ownerNumber the loader found. It then asks the activity to redraw and closes
 * the progress dialog if one exists. Finally it posts a focus request to the recipient field when
 * editing a group, or to the message field otherwise.
 */
package com.eldetor.pro.mms;

import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupMembersUiUpdater implements Runnable {
	
	
	private final EditText messageInput;
	private final AutoCompleteTextView recipientInput;
	final GroupMembersLoaderThread loader;
	private final TextView headerText;
	private final Button addButton;
	private final ImageButton removeButton;
	private final ImageButton upButton;
	private final ImageButton downButton;
	private final ImageButton moveButton;
	private final ImageView avatarView;
	private final TextView ownerLabel;
	private final TextView countLabel;

	GroupMembersUiUpdater(GroupMembersLoaderThread loaderThread, TextView headerText, Button addButton, ImageButton removeButton, ImageButton upButton, ImageButton downButton, ImageButton moveButton, ImageView avatarView, TextView ownerLabel, TextView countLabel, EditText messageInput,
			AutoCompleteTextView recipientInput) {
		loader = loaderThread;
		this.headerText = headerText;
		this.addButton = addButton;
		this.removeButton = removeButton;
		this.upButton = upButton;
		this.downButton = downButton;
		this.moveButton = moveButton;
		this.avatarView = avatarView;
		this.ownerLabel = ownerLabel;
		this.countLabel = countLabel;
		this.messageInput = messageInput;
		this.recipientInput = recipientInput;
	}

	public final void run() {
		// Only the group owner may edit the member list
		if (!NativeService.realmDn.equals(loader.activity.ownerNumber)) {
			// For a non-owner, every editing control and the recipient field are hidden, and the
			// message field is disabled, hidden and greyed. The header names the group, for
			// example "Members of group Family".
			headerText.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
			upButton.setVisibility(View.GONE);
			downButton.setVisibility(View.GONE);
			moveButton.setVisibility(View.GONE);
			avatarView.setVisibility(View.GONE);
			ownerLabel.setVisibility(View.GONE);
			countLabel.setVisibility(View.GONE);
			messageInput.setEnabled(false);
			messageInput.setVisibility(View.GONE);
			messageInput.setBackgroundColor(Color.LTGRAY);
			headerText.setText("Members of group " + loader.activity.groupName);
			recipientInput.setVisibility(View.GONE);
		} else {
			// The owner branch keeps addButton, removeButton and the header hidden and leaves
			// moveButton's visibility unchanged.
			headerText.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
			upButton.setVisibility(View.VISIBLE);
			downButton.setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.VISIBLE);
			ownerLabel.setVisibility(View.VISIBLE);
			countLabel.setVisibility(View.VISIBLE);
			messageInput.setEnabled(true);
			messageInput.setVisibility(View.VISIBLE);
			recipientInput.setVisibility(View.VISIBLE);

		}
		loader.activity.refreshView();
		// endProgressBar runs only when a progress dialog exists, right after that dialog is
		// dismissed.
		if (loader.activity.progressDialog != null) {
			loader.activity.progressDialog.dismiss();
			loader.activity.endProgressBar();
		}

		// Focus is posted to the view's queue rather than requested here, so it runs in a later
		// turn of the UI thread, after this runnable finishes.
		if (loader.activity.isEditingGroup) {
			recipientInput.post(new RecipientFocusRunnable(this, recipientInput));
		} else {
			messageInput.post(new MessageFocusRunnable(this, messageInput));
		}
	}
}
