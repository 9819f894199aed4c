/*
 * Binds conversation rows, held as ContentValues, to list item views for
 * ConversationReloadRunnable. getView inflates or reuses a row with a GroupViewHolder in its tag.
 * It then shows a shortened name, a formatted number, a background chosen by cnt, search
 * highlighting and a photo from MessageStore's cache. Any exception while binding is logged as
 * handled, and the row is returned as far as it got.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for conversation rows. getView reads rows from items by position, not from the
 * list given to super, so both must hold the same items in the same order.
 */
final class ReloadInboxListAdapter extends ArrayAdapter
{
	final ConversationReloadRunnable outer;
	private final Context context;
	private final ArrayList items;
	private final LayoutInflater inflater;
	private final String searchText;

	ReloadInboxListAdapter(ConversationReloadRunnable conversationreloadrunnable, Context context, List list, LayoutInflater layoutinflater, ArrayList arraylist, String s, Context context1)
	{
		super(context, R.id.messageListItemView, list);
		outer = conversationreloadrunnable;
		inflater = layoutinflater;
		items = arraylist;
		searchText = s;
		this.context = context1;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		GroupViewHolder holder;
		View view1;
		if (view == null)
		{
			view1 = null;
			try
			{
				// The font preference is read on every inflation, and PhoneLarge selects the
				// multiline layout.
				if (new Preferences(outer.owner.appContext).getFontSize() == FontSize.PhoneLarge)
					view1 = inflater.inflate(R.layout.inboxlistitem_multiline, null);
				else
					view1 = inflater.inflate(R.layout.inboxlistitem, null);
				holder = new GroupViewHolder(outer.owner);
				holder.nameView = (TextView)view1.findViewById(R.id.textView);
				holder.subjectView = (TextView)view1.findViewById(R.id.textViewStatus);
				holder.avatarView = (ImageView)view1.findViewById(R.id.imageView);
				view1.setTag(holder);
			}
			catch (Exception exception)
			{
				Crittercism.logHandledException(exception);
				// If inflation failed, view1 may still be null and is returned as it is.
				return view1;
			}
		} else
		{
			try
			{
				// If a recycled view's tag is not a GroupViewHolder, the cast throws and the view
				// is returned unbound.
				holder = (GroupViewHolder)view.getTag();
				view1 = view;
			}
			catch (Exception exception)
			{
				view1 = view;
				Crittercism.logHandledException(exception);
				return view1;
			}
		}
		try
		{
			ContentValues contentvalues = (ContentValues)items.get(i);
			// threadid and recipient keep only digits. Both must be non-null, or the row stops
			// binding here.
			String s = contentvalues.getAsString("threadid").replaceAll("[^0-9]", "");
			String s1 = contentvalues.getAsString("fromname");
			String s2 = contentvalues.getAsString("recipient").replaceAll("[^0-9]", "");
			// Digits in threadid take precedence as the subject. Otherwise the recipient digits
			// are shown, formatted when there are any.
			if (s.length() > 0)
			{
				s = PhoneNumberUtils.formatNumber(s);
				holder.subjectView.setText(s);
			} else
			{
				if (s2.length() > 0)
				{
					s2 = PhoneNumberUtils.formatNumber(s2);
				}
				holder.subjectView.setText(s2);
			}
			// A name over 22 characters becomes its first 22 plus "...", 25 in all. A null
			// fromname throws here.
			if (s1.length() > 22)
			{
				s1 = (new StringBuilder(String.valueOf(s1.substring(0, 22)))).append("...").toString();
			}
			holder.nameView.setText(s1);
			// A cnt of -1 draws the row grey. Every other row is reset to white, so a recycled
			// grey row does not keep that colour.
			if (contentvalues.getAsInteger("cnt").intValue() == -1)
				view1.setBackgroundColor(Color.rgb(242, 242, 242));
			else
				view1.setBackgroundColor(Color.rgb(255, 255, 255));
			AppUtils.highlightMatches(holder.nameView, searchText, Color.rgb(226, 183, 72));
			AppUtils.highlightMatches(holder.subjectView, searchText, Color.rgb(226, 183, 72));
			Bitmap bitmap;
			// The lookup key is s2 as it stands above: digits only when threadid had digits, or
			// the formatted recipient when it had none.
			if (MessageStore.getPhotoCache().containsKey(s2))
				bitmap = (Bitmap)MessageStore.getPhotoCache().get(s2);
			else
				bitmap = null;
			// fall back to the default contact picture
			if (bitmap == null)
				bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
			holder.avatarView.setImageBitmap(bitmap);
			return view1;
		}
		catch (Exception exception)
		{
			Crittercism.logHandledException(exception);
		}
		return view1;
	}
}
