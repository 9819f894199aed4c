/*
 * Background thread that fetches the members of activity.groupPhone through ContactResolver and
 * works out the group owner. It saves each member under groupcontacts with a display name, then
 * posts GroupMembersUiUpdater to the UI thread with the same widgets it received. The owner is
 * detected inside the loop, so ownerNumber can change partway through. Members listed before the
 * admin row are then judged against the earlier value.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class GroupMembersLoaderThread extends Thread {

    /**
     * The widgets are only carried through to GroupMembersUiUpdater and are never touched on this
     * thread, since views must be changed on the UI thread.
     */
    private final ImageView avatarView;
    private final TextView ownerLabel;
    private final TextView countLabel;
    private final EditText messageInput;
    private final AutoCompleteTextView recipientInput;
    final CreateGroupActivity activity;
    private final TextView headerText;
    private final Button addButton;
    private final ImageButton removeButton;
    private final ImageButton upButton;
    private final ImageButton downButton;
    private final ImageButton moveButton;

    GroupMembersLoaderThread(CreateGroupActivity createGroupActivity, TextView headerText, Button addButton, ImageButton removeButton, ImageButton upButton, ImageButton downButton, ImageButton moveButton, ImageView avatarView, TextView ownerLabel, TextView countLabel, EditText messageInput, 
            AutoCompleteTextView recipientInput) {
        activity = createGroupActivity;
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
        List list;
        StringBuilder nameBuilder;
        String categoryForSource;
        // Any exception aborts the remaining members; the UI update is still posted.
        try {
            // Uses the static CreateGroupActivity.instance as context, not the held activity. A
            // null list skips straight to posting the UI update.
            list = ContactResolver.getGroupMembers(activity.groupPhone, CreateGroupActivity.instance);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ContentValues messageContext = (ContentValues) list.get(i);
                    String did = messageContext.getAsString("did");
                    String fromName = messageContext.getAsString("fromname");
                    // The row whose isadmin is "1" supplies ownerNumber. If several rows carry it,
                    // the last one wins.
                    if ("1".equalsIgnoreCase(messageContext.getAsString("isadmin"))) {
                        activity.ownerNumber = did;
                    }
                    // The current user (realmDn) is skipped only when they are also the owner;
                    // every other member is stored. Example: realmDn A with owner B stores A,
                    // while owner A skips A.
                    if (!did.equals(NativeService.realmDn) || !NativeService.realmDn.equals(activity.ownerNumber)) {
                        new MessageStore(CreateGroupActivity.instance);
                        nameBuilder = new StringBuilder(String.valueOf(fromName));

                        // " (owner)" is appended to this member when it is the owner, and ownerNumber is
                        // set, is not this user, and equals recipientNumber. Otherwise fromName is used as is.
                        if (activity.ownerNumber != null && !activity.ownerNumber.equalsIgnoreCase(NativeService.realmDn)
                                && activity.ownerNumber.equalsIgnoreCase(CreateGroupActivity.recipientNumber)
                                && did.equalsIgnoreCase(activity.ownerNumber)) {
                            categoryForSource = nameBuilder.append(" (owner)").toString();
                        } else {

                            categoryForSource = fromName;
                        }
                        // Stores did under groupcontacts with the chosen display name, passing
                        // empty strings for the two remaining arguments.
                        MessageStore.addGroupContact(did, "groupcontacts", "", categoryForSource, "");
                        did.equals(activity.ownerNumber);
                    }
                }
            }
            // Posted for a null or empty member list too, so GroupMembersUiUpdater still runs and
            // can dismiss the progress dialog.
            CreateGroupActivity.instance.runOnUiThread(new GroupMembersUiUpdater(this, headerText, addButton, removeButton, upButton, downButton, moveButton, avatarView, ownerLabel, countLabel, messageInput, recipientInput));
        } catch (Exception e) {
            Log.e("GroupMembersLoaderThread", "Loading group members failed", e);
            // The null check covers a failure caused by CreateGroupActivity.instance being gone,
            // in which case nothing is posted.
            if (CreateGroupActivity.instance != null) {
                CreateGroupActivity.instance.runOnUiThread(new GroupMembersUiUpdater(this, headerText, addButton, removeButton, upButton, downButton, moveButton, avatarView, ownerLabel, countLabel, messageInput, recipientInput));
            }
        }
    }
}
