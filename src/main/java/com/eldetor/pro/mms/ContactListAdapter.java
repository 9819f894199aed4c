/*
 * Shows one contact per row from the ContentValues in items. A ContactViewHolder2 is cached in
 * each row's tag, so recycled rows skip findViewById. clearMode decides which action control is
 * shown, the clear icon or the invite button, and that control carries the row's values as its
 * tag. The avatar is decoded from stored bytes under "bmp". The name line shows "name" and falls
 * back to "did".
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class ContactListAdapter extends ArrayAdapter
{
    final MessageStore parent;
    private final ArrayList items;
    private final LayoutInflater inflater;
    private final boolean clearMode;
    
    /**
     * clearMode is fixed for the adapter, so every row shows the same action control.
     */
    ContactListAdapter(final MessageStore parent, final Context context, final List list, final ArrayList items, final LayoutInflater inflater, final boolean clearMode) {
        super(context, R.id.contactListItemView, list);
        this.parent = parent;
        this.items = items;
        this.inflater = inflater;
        this.clearMode = clearMode;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final ContentValues contentValues = (ContentValues)this.items.get(n);
        ContactViewHolder2 holder;
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.contactlistitem, (ViewGroup)null);
            holder = new ContactViewHolder2(this.parent);
            holder.nameView = (TextView)inflate.findViewById(R.id.textView);
            holder.statusView = (TextView)inflate.findViewById(R.id.textViewStatus);
            holder.avatarView = (ImageView)inflate.findViewById(R.id.imageView);
            holder.countView = (TextView)inflate.findViewById(R.id.textViewCount);
            holder.phoneView = (TextView)inflate.findViewById(R.id.textViewPhoneNumber);
            holder.clearView = (ImageView)inflate.findViewById(R.id.btnClear);
            holder.inviteButton = (Button)inflate.findViewById(R.id.btnInvite);
            inflate.setTag(holder);
        }
        else {
            // Any recycled view is assumed to have been inflated by this adapter and to carry a
            // ContactViewHolder2.
            holder = (ContactViewHolder2)inflate.getTag();
        }
        if (this.clearMode) {
            holder.clearView.setTag(contentValues);
            // The hidden control is INVISIBLE rather than GONE, so it keeps its space and the row
            // layout is the same in both modes.
            holder.clearView.setVisibility(View.VISIBLE);
            holder.inviteButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.inviteButton.setTag(contentValues);
            holder.inviteButton.setVisibility(View.VISIBLE);
            holder.clearView.setVisibility(View.INVISIBLE);
        }
        final String asString = contentValues.getAsString("did");
        final byte[] asByteArray = contentValues.getAsByteArray("bmp");
        // "bmp" has to be present: its length is read directly, and getView has no catch, so a
        // missing value throws a NullPointerException to the caller.
        final Bitmap decodeBitmapBytes = AppUtils.decodeBitmapBytes(asByteArray, asByteArray.length);
        holder.avatarView.setImageBitmap(decodeBitmapBytes);
        String s;
        // With a name, the status line shows the did under it: name "Ann" and did "555" show Ann
        // over 555. Without a name, the did moves up to the name line and the status is cleared.
        if ((s = contentValues.getAsString("name")) != null) {
            holder.statusView.setText(asString);
        }
        else {
            holder.statusView.setText("");
            s = asString;
        }
        // Cleared only when the layout has the view, so a recycled row never keeps an old count.
        if (holder.countView != null) {
            holder.countView.setText("");
        }
        holder.nameView.setText(s);
        return inflate;
    }
}
