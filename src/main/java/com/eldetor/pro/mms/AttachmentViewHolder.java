/*
 * Plain holder for one attachment list row: the row's text and image views, its ContentValues
 * record and a bitmap, plus the MessageStore that created it. Only the owner is set by the
 * constructor; the other fields start null or empty.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public final class AttachmentViewHolder {
    final MessageStore owner;
    TextView nameView         = null;
    TextView statusView       = null;
    ImageView photoView       = null;
    TextView dateTimeView     = null;
    TextView countView        = null;
    ContentValues values      = new ContentValues();
    Bitmap bitmap             = null;

    public AttachmentViewHolder(MessageStore messageStore) {
        this.owner = messageStore;
    }
}
