/*
 * Lists contacts whose "did" may match an owner id. Each row shows an avatar and a display name
 * and, outside owner mode, the raw "did" under the name. The row whose did equals ownerId
 * (ignoring case) gets an " (owner)" suffix. ownerMode hides the clear icon. Both the row view and
 * the clear icon carry the row's ContentValues as their tag.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class OwnerContactListAdapter extends ArrayAdapter
{
    final MessageStore parent;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final boolean ownerMode;
    private final Context context;
    private final String ownerId;
    
    /**
     * ownerMode and ownerId are fixed for the adapter, so every row is judged against the same
     * owner.
     */
    OwnerContactListAdapter(final MessageStore parent, final Context context, final List list, final LayoutInflater inflater, final ArrayList items, final boolean ownerMode, final Context context2, final String ownerId) {
        super(context, R.id.contactListItemView, list);
        this.parent = parent;
        this.inflater = inflater;
        this.items = items;
        this.ownerMode = ownerMode;
        this.context = context2;
        this.ownerId = ownerId;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.contactlistitem, (ViewGroup)null);
        }
        final ContentValues contentValues = (ContentValues)this.items.get(n);
        final TextView textView = inflate.findViewById(R.id.textView);
        final TextView textView2 = inflate.findViewById(R.id.textViewStatus);
        final ImageView imageView = inflate.findViewById(R.id.imageView);
        final ImageView imageView2 = inflate.findViewById(R.id.btnClear);
        if (this.ownerMode) {
            // Only ever hidden; since ownerMode never changes, recycled rows from this adapter
            // need no reset.
            imageView2.setVisibility(View.GONE);
        }
        inflate.setTag(contentValues);
        imageView2.setTag(contentValues);
        // Both locals read "did"; one drives the owner check and the other the photo and name
        // lookups.
        final String asString = contentValues.getAsString("did");
        final String contactId = contentValues.getAsString("did");
        final Context context = this.context;
        final Bitmap loadContactPhoto = MessageStore.loadContactPhoto(contactId);
        if (loadContactPhoto == null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(AppUtils.decodeBitmapResource(this.context.getResources(), R.drawable.administrator));
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(loadContactPhoto);
        }
        // If a contact name is found, the status shows the did, except in owner mode. If none is
        // found, the stored "contact_name" is used and the status stays blank.
        String name = HoudiniMmsActivity.lookupContactName(this.context, contactId);
        if (name != null) {
            if (this.ownerMode) {
                textView2.setText("");
            }
            else {
                textView2.setText(contactId);
            }
        }
        else {
            name = contentValues.getAsString("contact_name");
            textView2.setText("");
        }
        // "did" must be present, since equalsIgnoreCase is called on it. With ownerId "555", the
        // row with did "555" and name "Ann" reads "Ann (owner)".
        if (asString.equalsIgnoreCase(this.ownerId)) {
            textView.setText(String.valueOf(name) + " (owner)");
        }
        else {
            textView.setText(name);
        }
        return inflate;
    }
}
