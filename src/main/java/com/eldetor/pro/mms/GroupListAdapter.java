/*
 * Renders conversation summary rows, each showing a display name, the last message, an avatar, a
 * new-message count and a formatted time, all taken from the ContentValues at that position. Group
 * rows ("isgroup" 1) get a fixed group icon and fall back to "fromname". Single rows try the
 * contact photo and contact name for the recipient. Text colours alternate between even and odd
 * positions. The row layout is chosen from the font size preference when a row is inflated. No
 * holder is kept, so the views are looked up on every call.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class GroupListAdapter extends ArrayAdapter
{
    final MessageStore parent;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final Context context;
    
    GroupListAdapter(final MessageStore parent, final Context context, final List list, final LayoutInflater layoutInflater, final ArrayList items, final Context context2) {
        super(context, R.id.messageListItemView, list);
        this.parent = parent;
        this.inflater = layoutInflater;
        this.items = items;
        this.context = context2;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            // The layout is chosen only when inflating, so a recycled row keeps the layout it was
            // created with even if the font size preference changes later.
            if (new Preferences(this.parent.appContext).getFontSize() == FontSize.PhoneMedium || new Preferences(this.parent.appContext).getFontSize() == FontSize.PhoneLarge) {
                inflate = this.inflater.inflate(R.layout.inboxlistitem_multiline, (ViewGroup)null);
            }
            else {
                inflate = this.inflater.inflate(R.layout.inboxlistitem, (ViewGroup)null);
            }
        }
        final ContentValues contentValues = (ContentValues)this.items.get(n);
        final TextView textView = inflate.findViewById(R.id.textView);
        final TextView textView2 = inflate.findViewById(R.id.textViewStatus);
        final ImageView imageView = inflate.findViewById(R.id.imageView);
        final TextView textView3 = inflate.findViewById(R.id.textViewCount);
        final TextView textView4 = inflate.findViewById(R.id.textViewDateTime);
        final String asString = contentValues.getAsString("timestamp");
        // kk is the 1 to 24 hour; a missing or unparsable timestamp leaves parse null, which later
        // becomes an empty time string.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date parse = null;
        try {
            parse = asString != null ? simpleDateFormat.parse(asString) : null;
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        final DateFormat dateFormat = new DateFormat();
        final String string = parse == null ? "" : DateFormat.format("hh:mm a MM/dd/yy", parse).toString();
        textView2.setText(contentValues.getAsString("msg"));
        // The row's tag is the ContentValues itself rather than a holder.
        inflate.setTag(contentValues);
        final String asString2 = contentValues.getAsString("recipient");
        // Unboxed without a check, so a missing "isgroup" throws a NullPointerException out of
        // getView.
        final int intValue = contentValues.getAsInteger("isgroup");
        if (intValue == 1) {
            imageView.setImageBitmap(AppUtils.decodeBitmapResource(this.context.getResources(), R.drawable.clients));
        }
        else {
            final Context context = this.context;
            final Bitmap loadContactPhoto = MessageStore.loadContactPhoto(asString2);
            if (loadContactPhoto != null) {
                imageView.setImageBitmap(loadContactPhoto);
            }
            else {
                imageView.setImageBitmap(AppUtils.decodeBitmapResource(this.context.getResources(), R.drawable.administrator));
            }
        }
        String name = HoudiniMmsActivity.lookupContactName(this.context, asString2);
        // A null lookup, or one that just echoes the recipient (ignoring case), counts as having
        // no contact name. Group rows then always take "fromname", even if it is null or empty.
        // Single rows take it only when it is non-empty, and otherwise fall back to the recipient.
        if (name == null || name.equalsIgnoreCase(asString2)) {
            if (intValue == 1) {
                name = contentValues.getAsString("fromname");
            }
            else if (contentValues.getAsString("fromname") != null && contentValues.getAsString("fromname").length() > 0) {
                name = contentValues.getAsString("fromname");
            }
            else {
                name = asString2;
            }
        }
        textView4.setText(string);
        // A count of 0 leaves the view blank; a count of 3 shows "3 " followed by the
        // R.string._new text.
        final int intValue2 = contentValues.getAsInteger("cnt");
        if (intValue2 == 0) {
            textView3.setText("");
        }
        else {
            textView3.setText(String.valueOf(contentValues.getAsString("cnt")) + " " + this.parent.appContext.getResources().getString(R.string._new));
        }
        textView.setText(name);
        // Colours alternate by position parity; in both branches a group row's name colour is
        // overridden after the common colours are set.
        if (n % 2 == 0) {
            if (intValue2 == 0) {
                textView3.setTextColor(Color.rgb(10, 10, 10));
            }
            else {
                textView3.setTextColor(Color.rgb(35, 229, 232));
            }
            textView4.setTextColor(Color.rgb(90, 90, 90));
            textView.setTextColor(Color.rgb(100, 100, 100));
            textView2.setTextColor(Color.rgb(70, 70, 70));
            if (intValue == 1) {
                textView.setTextColor(Color.rgb(55, 55, 20));
            }
        }
        else {
            if (intValue2 == 0) {
                textView3.setTextColor(Color.rgb(90, 90, 190));
            }
            else {
                textView3.setTextColor(Color.rgb(35, 229, 232));
            }
            textView4.setTextColor(Color.rgb(20, 20, 20));
            textView.setTextColor(Color.rgb(20, 20, 20));
            textView2.setTextColor(Color.rgb(70, 70, 70));
            if (intValue == 1) {
                textView.setTextColor(Color.rgb(55, 55, 20));
            }
        }
        // Both views are filled above and then hidden on every call, so they never appear in rows
        // from this adapter.
        textView3.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);
        return inflate;
    }
}
