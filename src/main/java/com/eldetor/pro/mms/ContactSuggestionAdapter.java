/*
 * Supplies contact phone rows as autocomplete suggestions. runQueryOnBackgroundThread queries the
 * contacts phone table filtered by the typed text. bindView renders each row as name and formatted
 * number with matches highlighted, and convertToString puts the raw number into the field when a
 * row is picked. Unless a FilterQueryProvider is set, the filter matches a name prefix, a word
 * prefix inside the name, or the text anywhere in the number after punctuation is stripped.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public final class ContactSuggestionAdapter extends CursorAdapter implements Filterable {
  public ContactSuggestionAdapter(final Context context, final Cursor cursor) {
    super(context, cursor);
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    final TextView view =
        (TextView) LayoutInflater.from(context).inflate(
            R.layout.autocomplete_item, parent, false);
    // CursorAdapter calls bindView right after newView, so this text from fixed column positions
    // is replaced for the same row.
    view.setText("D:" + cursor.getString(5) + " " + cursor.getString(3) + " " + cursor.getString(2));
    return view;
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {
    // Any exception while reading the row or binding it is swallowed, leaving the view's previous
    // text.
    try {
      final int nameCol = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
      final String name = cursor.getString(nameCol);
      final int rowIdCol = cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID);
      final String rowId = cursor.getString(rowIdCol);
      final int idCol = cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID);
      final String id = cursor.getString(idCol);

      final int phoneCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
      String aphone = cursor.getString(phoneCol);
      // Only digits are kept before formatting, so "+1 (555) 010-0000" becomes "15550100000"; a
      // null number becomes empty and skips formatting.
      aphone = aphone == null ? "" : aphone.replaceAll("[^0-9]", "");
      if (aphone.length() > 0) {
        aphone = PhoneNumberUtils.formatNumber(aphone);
      }
      // The highlight text comes from the recipient field of the live CreateGroupActivity; with no
      // instance it is empty.
      final AutoCompleteTextView textView =
          CreateGroupActivity.instance == null ? null : (AutoCompleteTextView) CreateGroupActivity.instance
              .findViewById(R.id.autoCompleteTextViewRecipient);
      final String searchText = textView == null ? "" : textView.getText().toString().trim();
      ((TextView) view).setText(name + "\r\n" + aphone);
      AppUtils.highlightMatches(((TextView) view), searchText, Color.rgb(0, 0, 8));
    } catch (final Exception e) {

    }
  }

  @Override
  public CharSequence convertToString(final Cursor cursor) {
    final int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
    // Rows without a number column convert to an empty string instead of failing.
    if (idx == -1) {
      return "";
    }
    return cursor.getString(idx);
  }

  @Override
  public Cursor runQueryOnBackgroundThread(final CharSequence str) {
    Cursor contactCursor =
        null;
    // A FilterQueryProvider, when set, replaces the built-in query entirely.
    if (getFilterQueryProvider() != null) {
      contactCursor = getFilterQueryProvider().runQuery(str);
    } else {
      String filter =
          "";
      // the typed text is bound as selection arguments instead of being spliced into the SQL
      String[] filterArgs = null;
      if (str != null) {
        filter =
            Contacts.DISPLAY_NAME
                + " like ? OR "
                + Contacts.DISPLAY_NAME
                + " like ? OR replace(replace(replace(replace(replace(replace(replace("
                + Phone.NUMBER
                + ",'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','')"
                + " like ?";
        // Example: typing "an" binds "an%" (name starts with it), "% an%" (a later word starts
        // with it) and "%an%" against the stripped number.
        filterArgs = new String[] {str + "%", "% " + str + "%", "%" + str + "%"};
      }
      // With no typed text, the query lists only contacts whose HAS_PHONE_NUMBER column equals 1.
      final String filter2 =
          Contacts.HAS_PHONE_NUMBER + "=" + 1;
      try {
        contactCursor =
            HoudiniApplication
                .getResolver()
                .query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    str != null ? filter : filter2,
                    filterArgs,
                    Contacts.DISPLAY_NAME);
      } catch (final Exception e) {
        // The retry passes the text filter even when no text was typed, and an exception here
        // propagates to the caller.
        contactCursor =
            HoudiniApplication
                .getResolver()
                .query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    filter,
                    filterArgs,
                    Contacts.DISPLAY_NAME);
      }
    }
    return contactCursor;
  }
}
