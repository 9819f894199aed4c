/*
 * Feeds recipient suggestions to an auto-complete field from phone-number rows of the contacts
 * provider. runQueryOnBackgroundThread builds the cursor for the typed text and newView creates
 * each row view. bindView then fills the row with name and formatted number and highlights the
 * text typed into the recipient field. convertToString gives the number that replaces the typed
 * text when a suggestion is picked.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public final class ManyContactSuggestionAdapter extends CursorAdapter implements Filterable {
    public ManyContactSuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        int index = cursor.getColumnIndex("data1");
        // A cursor without a data1 column yields an empty string instead of failing.
        return index == -1 ? "" : cursor.getString(index);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.autocomplete_item, parent, false);
        // Placeholder text read by column position; bindView runs for every row and overwrites it.
        view.setText("D:" + cursor.getString(5) + " " + cursor.getString(3) + " " + cursor.getString(2));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            cursor.getString(cursor.getColumnIndex("contact_id"));
            cursor.getString(cursor.getColumnIndex("photo_id"));
            String phone = cursor.getString(cursor.getColumnIndex("data1"));
            // Keeps digits only, so a stored (12) 345-67 becomes 1234567 before formatting; a null
            // number becomes empty and skips formatting.
            phone = phone == null ? "" : phone.replaceAll("[^0-9]", "");
            if (phone.length() > 0) {
                phone = PhoneNumberUtils.formatNumber(phone);
            }

            ((TextView) view).setText(name + "\r\n" + phone);

            // The query is read from the recipient field on every bind, so the highlight follows
            // the current text.
            String query = ((AutoCompleteTextView)
                    HoudiniMmsManyActivity.context.findViewById(R.id.autoCompleteTextViewRecipient))
                    .getText().toString().trim();

            AppUtils.highlightMatches((TextView) view, query, Color.rgb(0, 0, 8));
        } catch (Exception ignored) {
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;

        // A FilterQueryProvider set on the adapter takes over the whole query.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            String selection = "has_phone_number=1";
            String[] selectionArgs = null;

            // For typed text ann, the arguments are ann%, % ann% and %ann%. These match a name
            // starting with it, a later word in the name starting with it, or a number containing
            // it once + . - ( ) spaces and @ are removed. A null constraint lists every contact
            // row with a phone number, sorted by name.
            if (constraint != null) {
                selection = selection + " and (display_name like ?" +
                        " OR display_name like ?" +
                        " OR replace(replace(replace(replace(replace(replace(replace(data1,'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','') like ?)";
                // Typed text goes in as bound arguments, never into the SQL itself
                selectionArgs = new String[] {
                        constraint + "%",
                        "% " + constraint + "%",
                        "%" + constraint + "%"
                };
            }
            try {
                cursor = HoudiniApplication.getResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, selection, selectionArgs,
                        "display_name");
            } catch (Exception ignored) {
                // If the first query throws, it is retried without the has_phone_number condition,
                // keeping the same arguments. With no typed text, the selection is empty and every
                // phone row is returned.
                selection = "";
                if (constraint != null) {
                    selection = "display_name like ?" +
                            " OR display_name like ?" +
                            " OR replace(replace(replace(replace(replace(replace(replace(data1,'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','') like ?";
                }
                cursor = HoudiniApplication.getResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, selection, selectionArgs,
                        "display_name");
            }
        }

        return cursor;
    }
}
