/*
 * Plain holder for one contact list row: name, subject, date and count text views, avatar and
 * badge images, the row's ContentValues and a bitmap, plus the owning MessageStore. Only the owner
 * is set by the constructor.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder {
    final MessageStore owner;
    TextView nameView           = null;
    TextView subjectView        = null;
    ImageView avatarView        = null;
    TextView dateView           = null;
    TextView countView          = null;
    ContentValues values        = new ContentValues();
    Bitmap bitmap               = null;
    ImageView  badgeView        = null;

    public ContactViewHolder(MessageStore messageStore) {
        this.owner = messageStore;
    }
}
