/*
 * Keeps references to one chat message row's views and its ContentValues. It is built with the
 * MessageStore that owns the list. The store fills and reads the package-private fields directly,
 * so the holder itself does nothing.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Row view holder of the chat's message list. Views stay null until the row is inflated;
 * messageValues is the row's message, refreshed on every bind.
 */
public final class MessageViewHolder {
    /**
     * The MessageStore that created this holder, passed to the constructor; being final, it is
     * never reassigned.
     */
    final MessageStore owner;
    TextView moreMessagesText     = null;
    TextView messageText          = null;
    TextView timestampText        = null;
    TextView statusText           = null;
    TextView separatorText        = null;
    TextView separatorText2       = null;
    TextView notSoapText          = null;
    TextView roamingText          = null;
    ImageView newMessageIcon      = null;
    ImageView notSoapIcon         = null;
    ImageView statusIcon          = null;
    ImageView attachmentImage     = null;
    ImageButton resendButton      = null;
    ImageButton playVoiceNoteButton = null;
    CheckBox selectCheckBox       = null;
    SeekBar seekBar               = null;
    LinearLayout linearLayout     = null;
    FlowLayout subItemLayout      = null;
    ContentValues messageValues   = null;

    /**
     * Only the owner is set here; whoever builds the row must assign each view field before
     * reading it.
     */
    public MessageViewHolder(MessageStore messageStore) {
        this.owner = messageStore;
    }
}
