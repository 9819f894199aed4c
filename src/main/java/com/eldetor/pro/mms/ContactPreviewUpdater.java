/*
 * Runs on the UI thread to show the preview built by ContactPreviewLoader. With at least one
 * entry, it shows the name, recipient, count and separator and hides the fourth text view. It then
 * fills the texts from the first entry, highlights the search text in the recipient, and sets a
 * default avatar before trying the contact photo. With no entries, it resets the avatar and shows
 * only the fourth text view.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class ContactPreviewUpdater implements Runnable {
    final ContactPreviewLoader owner;
    private final ArrayList items;
    private final TextView fromNameView;
    private final TextView recipientView;
    private final TextView countView;
    private final TextView placeholderImage;
    private final View separatorView;
    private final String recipient;
    private final Context context;
    private final ImageView avatarView;

    ContactPreviewUpdater(ContactPreviewLoader contactPreviewLoader, ArrayList arrayList, TextView fromNameTextView, TextView recipientTextView, TextView countTextView, TextView placeholderTextView, View separatorView, String recipient, Context context, ImageView imageView) {
        this.owner = contactPreviewLoader;
        this.items = arrayList;
        this.fromNameView = fromNameTextView;
        this.recipientView = recipientTextView;
        this.countView = countTextView;
        this.placeholderImage = placeholderTextView;
        this.separatorView = separatorView;
        this.recipient = recipient;
        this.context = context;
        this.avatarView = imageView;
    }

    @Override
    public final void run() {
        // An empty list is the only case that shows the placeholder text view instead of the
        // contact details.
        if (this.items.size() > 0) {
            this.fromNameView.setVisibility(View.VISIBLE);
            this.recipientView.setVisibility(View.VISIBLE);
            this.countView.setVisibility(View.VISIBLE);
            this.placeholderImage.setVisibility(View.GONE);
            this.separatorView.setVisibility(View.VISIBLE);
            ContentValues contentValues = (ContentValues) this.items.get(0);
            // The count is the total list size followed by a plus sign, with thread and phonebook
            // entries counted together; for example, 3 entries give "3+".
            this.countView.setText(String.valueOf(new StringBuilder(String.valueOf(this.items.size())).append("+").toString()));
            this.fromNameView.setText(contentValues.getAsString("fromname"));
            this.recipientView.setText(contentValues.getAsString("recipient"));

            // Marks the typed text inside the recipient view in the amber colour rgb(226, 183,
            // 72).
            AppUtils.highlightMatches(this.recipientView, this.recipient, Color.rgb(226, 183, 72));


            // Contact-Picture-Anfang
            String localContactMatch = ContactResolver.normalizeNumber(this.context, contentValues.getAsString("recipient"));
            // The photo is best effort: a null photo or any error leaves the avatar showing the
            // default image.
            this.avatarView.setImageDrawable(this.owner.owner.appContext.getResources().getDrawable(R.drawable.new_attach2));
            // The photo is looked up by the normalized number of the first entry's recipient, and
            // it is loaded synchronously here on the UI thread.
            try {
                Context usedContext = this.owner.owner.appContext;
                Bitmap cPhoto = MessageStore.loadContactPhotoUncached(localContactMatch);
                if (cPhoto != null) {
                    this.avatarView.setImageBitmap(cPhoto);
                }
            } catch (Exception e) {
            }
            // Contact-Picture-Ende
        } else {
            // The default is set here too, so that a photo from an earlier, non-empty result does
            // not stay on screen once the result is empty.
            this.avatarView.setImageDrawable(this.owner.owner.appContext.getResources().getDrawable(R.drawable.new_attach2));
            this.fromNameView.setVisibility(View.GONE);
            this.recipientView.setVisibility(View.GONE);
            this.countView.setVisibility(View.GONE);
            this.placeholderImage.setVisibility(View.VISIBLE);
            this.separatorView.setVisibility(View.GONE);
        }
    }

}
