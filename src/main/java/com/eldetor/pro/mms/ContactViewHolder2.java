package com.eldetor.pro.mms;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder of the contact list, with the status and phone lines and the clear and invite
 * controls. Views stay null until the row is inflated.
 */
public final class ContactViewHolder2 {
    final MessageStore owner;
    TextView nameView     = null;
    TextView statusView   = null;
    TextView countView    = null;
    TextView phoneView    = null;
    ImageView avatarView  = null;
    ImageView clearView   = null;
    Button inviteButton   = null;

    public ContactViewHolder2(MessageStore messageStore) {
        this.owner = messageStore;
    }
}
