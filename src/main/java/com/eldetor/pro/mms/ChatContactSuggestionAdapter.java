/*
 * Supplies phone-number suggestions for an autocomplete recipient field.
 * runQueryOnBackgroundThread fetches contact Phone rows whose name or number matches the typed
 * text, sorted by display name. bindView renders each row as the name over a formatted number and
 * highlights the current recipient query. convertToString turns the chosen row into the raw number
 * that is placed in the field. A FilterQueryProvider, when one is set, replaces the built-in query
 * entirely.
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

public final class ChatContactSuggestionAdapter extends CursorAdapter implements Filterable {

	/**
	 * The completion text is the data1 column, which holds the number for Phone rows. It is empty
	 * when the cursor lacks either data1 or display_name.
	 */
	public final CharSequence convertToString(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("data1");
		int nameIndex = cursor.getColumnIndex("display_name");
		String str = "";

		if ((columnIndex != -1) && (nameIndex != -1)) {
			str = cursor.getString(columnIndex);
			cursor.getString(nameIndex);
		}

		return str;
	}

	public ChatContactSuggestionAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.autocomplete_item, viewGroup, false);

		String str = "D:" + cursor.getString(5) + " " + cursor.getString(3) + " " + cursor.getString(2);

		textView.setText(str);

		return textView;
	}
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Any exception is swallowed, so a failure before setText leaves the recycled view showing
		// its previous row.
		try {
			String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
			String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
			String photoId = cursor.getString(cursor.getColumnIndex("photo_id"));

			String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
			// Keeps digits only before formatting; for example "+1 (555) 010-2000" becomes
			// "15550102000". A null number becomes empty and skips formatting.
			phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");

			if (phoneNumber.length() > 0) {
				phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
			}

			// The highlight follows what is typed in the activity's recipient field; with no live
			// activity instance nothing is highlighted.
			String query = HoudiniMmsActivity.instance == null ? "" : ((AutoCompleteTextView) HoudiniMmsActivity.instance.findViewById(R.id.autoCompleteTextViewRecipient)).getText().toString().trim();
			String text = displayName + "\r\n" + phoneNumber;

			((TextView) view).setText(text);

			AppUtils.highlightMatches((TextView) view, query, Color.rgb(0, 0, 8));
		} catch (Exception ignored) {
		}
	}
	
	public final Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
		Cursor cursor;

		if (getFilterQueryProvider() != null)
			cursor = getFilterQueryProvider().runQuery(charSequence);
		else {
			String str = null;
			String[] selectionArgs = null;
			String[] columns = {"display_name", "data1"};

			if (charSequence != null) {
				// The three patterns match a name that starts with the text, a later word of the
				// name that starts with it, or the number with + . - ( ) space and @ removed that
				// contains it. For "55" the arguments are "55%", "% 55%" and "%55%".
				str = "has_phone_number=1 and (display_name like ? OR display_name like ? OR replace(replace(replace(replace(replace(replace(replace(data1,'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','') like ?)";
				// Typed text is bound as arguments rather than spliced into the SQL
				selectionArgs = new String[] {charSequence + "%", "% " + charSequence + "%", "%" + charSequence + "%"};
			} else {
				str = "has_phone_number=1";
			}

			try {
				// A null projection returns every column, which bindView relies on for contact_id
				// and photo_id.
				cursor = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, str, selectionArgs, "display_name");
			} catch (Exception e) {
				// If the first query throws, it is retried without the has_phone_number condition.
				// An exception from the retry is not caught here.
				String selection = "";

				if (charSequence != null)
					selection = "display_name like ? OR display_name like ? OR replace(replace(replace(replace(replace(replace(replace(data1,'+',''),'.',''),'-',''),'(',''),')',''),' ',''), '@','') like ?";

				cursor = HoudiniApplication.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, "display_name");
			}
		}

		return cursor;
	}
}
