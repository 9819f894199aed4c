/*
 * Background task that builds the contact preview list for a recipient string and hands it to the
 * UI thread. run passes the stored views and text to loadPreview. loadPreview gathers matching
 * threads from the MessageStore, appends phonebook matches, and posts a ContactPreviewUpdater
 * through the Activity's runOnUiThread. The context must be an Activity, since it is cast to one.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

final class ContactPreviewLoader implements Runnable {
    final MessageStore owner;
    private final Context context;
    private final TextView fromNameView;
    private final TextView recipientView;
    private final TextView countView;
    private final ImageView placeholderImage;
    private final TextView subjectView;
    private final View separatorView;
    private final LayoutInflater inflater;
    private final String recipient;

    ContactPreviewLoader(MessageStore store, Context context, TextView textView, TextView textView2, TextView textView3, ImageView imageView, TextView textView4, View view, LayoutInflater inflater, String string) {
        this.owner = store;
        this.context = context;
        this.fromNameView = textView;
        this.recipientView = textView2;
        this.countView = textView3;
        this.placeholderImage = imageView;
        this.subjectView = textView4;
        this.separatorView = view;
        this.inflater = inflater;
        this.recipient = string;
    }

    @Override
    public final void run() {
        loadPreview(this.context, this.fromNameView, this.recipientView, this.countView, this.placeholderImage, this.subjectView, this.separatorView, this.recipient);
    }

    /**
     * Synchronized on this loader, so two threads running the same instance load one after
     * another. Thread matches always come first in the list. Phonebook results are appended after
     * them, and searchPhonebook receives the set of recipients already listed; for example, if the
     * threads cover recipient A, it gets {A}.
     */
    private synchronized void loadPreview(Context context, TextView textView, TextView textView2, TextView textView3, ImageView imageView, TextView textView4, View view, String string) {
        ArrayList arrayList = this.owner.loadThreadList(context, string, true);
        // A null or blank search string skips the phonebook search entirely, so only thread
        // matches reach the preview.
        if (string != null && string.trim().length() > 0) {
            HashSet hashSet = new HashSet();
            for (ContentValues values : (ArrayList<ContentValues>) arrayList) {
                hashSet.add(values.getAsString("recipient"));
            }
            arrayList.addAll(this.owner.searchPhonebook(string, hashSet));
        }
        ((Activity)context).runOnUiThread(new ContactPreviewUpdater(this,arrayList, textView, textView2, textView3, textView4,  view, string, context, imageView));
    }

}
