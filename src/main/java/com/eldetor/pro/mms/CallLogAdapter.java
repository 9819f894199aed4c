/*
 * Binds call-log rows, held as ContentValues built by MessageListLoader, to list item views.
 * getView reuses or inflates a row and keeps its child views in an AttachmentViewHolder stored as
 * the view's tag. It then fills the row from items: a date label from the timestamp, a duration
 * text, a coloured status from the status code, a shortened caller name with search highlighting,
 * and a photo from MessageStore's photo cache. showCounts chooses between two layouts of those
 * fields. Any exception while binding is logged as handled, and the row is returned as far as it
 * got.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CallLogAdapter extends ArrayAdapter
{
	/**
	 * Enclosing loader. outer.outer reaches the MessageStore whose appContext supplies the
	 * font-size preference and string resources.
	 */
	final MessageListLoader outer;
	/**
	 * When false, countView shows a split duration and statusView the number. When true,
	 * statusView shows a localized call type and dateTimeView shows raw seconds or a search match.
	 */
	private final boolean showCounts;
	private final Context context;
	private final ArrayList items;
	private final LayoutInflater inflater;
	private final String searchText;

	/**
	 * getView reads rows from items by position, while ArrayAdapter counts rows from list.
	 * MessageListLoader passes the same list for both, and they must stay in step or a position
	 * past the end of items throws.
	 */
	CallLogAdapter(MessageListLoader messagelistloader, Context context, List list, LayoutInflater layoutinflater, ArrayList arraylist, boolean flag, String s, Context context1)
	{
		super(context, R.id.messageListItemView, list);
		outer = messagelistloader;
		inflater = layoutinflater;
		items = arraylist;
		showCounts = flag;
		searchText = s;
		this.context = context1;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		AttachmentViewHolder attachmentviewholder;
		View view1;
		if (view == null)
		{
			view1 = null;
			try
			{
				// The font preference is read on every inflation, and PhoneLarge selects the
				// multiline layout.
				if (new Preferences(outer.outer.appContext).getFontSize() == FontSize.PhoneLarge)
					view1 = inflater.inflate(R.layout.inboxlistitem_multiline, null);
				else
					view1 = inflater.inflate(R.layout.inboxlistitem, null);
				attachmentviewholder = new AttachmentViewHolder(outer.outer);
				attachmentviewholder.nameView = (TextView)view1.findViewById(R.id.textView);
				attachmentviewholder.countView = (TextView)view1.findViewById(R.id.textViewCount);
				attachmentviewholder.statusView = (TextView)view1.findViewById(R.id.textViewStatus);
				attachmentviewholder.photoView = (ImageView)view1.findViewById(R.id.imageView);
				attachmentviewholder.dateTimeView = (TextView)view1.findViewById(R.id.textViewDateTime);
				view1.setTag(attachmentviewholder);
			}
			catch (Exception exception)
			{
				Crittercism.logHandledException(exception);
				// If inflation failed, view1 may still be null here and is returned as it is.
				return view1;
			}
		} else
		{
			try
			{
				// If a recycled view's tag is not an AttachmentViewHolder, the cast throws and the
				// view is returned unbound.
				attachmentviewholder = (AttachmentViewHolder)view.getTag();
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
			String s = contentvalues.getAsString("timestamp");
			// A timestamp must match yyyy-MM-dd kk:mm:ss. A missing value gives no date, and an
			// unparseable one is printed and treated the same way, which leaves the label empty.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			Date date;
			try
			{
				date = s != null ? simpledateformat.parse(s) : null;
			}
			catch (ParseException parseexception)
			{
				parseexception.printStackTrace();
				date = null;
			}
			new DateFormat();
			Date date1 = new Date();
			String s1;
			// A time on the same calendar day shows as the time, so 14:05 becomes 02:05 PM. The
			// day before, within the same month, shows the yesterday string. Anything else,
			// including the last day of the previous month when seen on the 1st, shows a short
			// date.
			if (date == null)
			{
				s1 = "";
			} else if (date1.getDate() == date.getDate() && date1.getMonth() == date.getMonth() && date1.getYear() == date.getYear())
			{
				s1 = DateFormat.format("hh:mm a", date).toString();
			} else if (date1.getDate() - date.getDate() == 1 && date1.getMonth() == date.getMonth() && date1.getYear() == date.getYear())
			{
				s1 = outer.outer.appContext.getResources().getString(R.string.yesterday);
			} else
			{
				date1.getYear();
				date.getYear();
				s1 = DateFormat.format("MMM dd yy", date).toString();
			}
			if (date != null)
				DateFormat.format("hh:mm:ss a", date).toString();
			// callduration is in seconds. If the value is missing, intValue throws and the row
			// stops binding here.
			int duration = contentvalues.getAsInteger("callduration").intValue();
			// The background is reset to white on every bind, so a recycled row that was grey for
			// a search match does not keep that colour.
			view1.setBackgroundColor(Color.rgb(255, 255, 255));
			if (!showCounts)
			{
				// Splits seconds into hours, minutes and seconds. 3725 gives 1, 2 and 5, shown as
				// "1h 2m 5s". 125 gives "2m 5s", and 45 gives "45s".
				int l1 = duration / 60 / 60;
				int i1 = duration / 60 - l1 * 60;
				int j1 = duration - l1 * 60 * 60 - i1 * 60;
				String s2;
				if (l1 > 0)
					s2 = (new StringBuilder(String.valueOf(l1))).append("h ").append(i1).append("m ").append(j1).append("s").toString();
				else if (i1 > 0)
					s2 = (new StringBuilder(String.valueOf(i1))).append("m ").append(j1).append("s").toString();
				else
					s2 = (new StringBuilder(String.valueOf(duration))).append("s").toString();
				attachmentviewholder.countView.setText(s2);
				attachmentviewholder.countView.setTypeface(attachmentviewholder.countView.getTypeface(), 1);
				attachmentviewholder.dateTimeView.setText(s1);
				String s3 = contentvalues.getAsString("threadid");
				// Only digits are kept before formatting. A null threadid stays null and clears
				// the status text.
				if (s3 != null && s3.length() > 0)
				{
					s3 = PhoneNumberUtils.formatNumber(s3.replaceAll("[^0-9]", ""));
				}
				// -2 marks a search match; 51..54 are missed, outgoing, incoming and unanswered calls
				switch (contentvalues.getAsInteger("status").intValue())
				{
				case -2:
				{
					// A search match shows its message text and the matched recipient number,
					// highlighted, on a grey background in place of a duration.
					attachmentviewholder.statusView.setText(contentvalues.getAsString("msg"));
					attachmentviewholder.statusView.setTextColor(Color.rgb(0, 0, 0));
					attachmentviewholder.dateTimeView.setTypeface(attachmentviewholder.dateTimeView.getTypeface(), 0);
					attachmentviewholder.countView.setText("");
					String s4 = contentvalues.getAsString("recipient").replaceAll("[^0-9]", "");
					String s5 = s4.length() > 0 ? PhoneNumberUtils.formatNumber(s4) : s4;
					attachmentviewholder.dateTimeView.setText(s5);
					AppUtils.highlightMatches(attachmentviewholder.dateTimeView, searchText, Color.rgb(226, 183, 72));
					view1.setBackgroundColor(Color.rgb(242, 242, 242));
					break;
				}

				// Codes 51 and 54 clear countView, so only the 52 and 53 rows keep the duration
				// text.
				case 51:
					attachmentviewholder.statusView.setText(s3);
					attachmentviewholder.countView.setText("");
					attachmentviewholder.statusView.setTextColor(Color.rgb(253, 186, 53));
					break;

				case 52:
					attachmentviewholder.statusView.setText(s3);
					attachmentviewholder.statusView.setTextColor(Color.rgb(151, 203, 59));
					break;

				case 53:
					attachmentviewholder.statusView.setText(s3);
					attachmentviewholder.statusView.setTextColor(Color.rgb(47, 182, 230));
					break;

				case 54:
					attachmentviewholder.statusView.setText(s3);
					attachmentviewholder.countView.setText("");
					attachmentviewholder.statusView.setTextColor(Color.rgb(238, 72, 74));
					break;

				// Any other code shows the raw calltype text in black.
				default:
					attachmentviewholder.statusView.setText(contentvalues.getAsString("calltype"));
					attachmentviewholder.statusView.setTextColor(Color.rgb(0, 0, 0));
					break;
				}
			} else
			{
				// With a query, dateTimeView shows the digits-only threadid, formatted and
				// highlighted, in place of the duration. A null threadid throws here.
				if (searchText.length() > 0)
				{
					String s2 = contentvalues.getAsString("threadid").replaceAll("[^0-9]", "");
					String s3 = s2.length() > 0 ? PhoneNumberUtils.formatNumber(s2) : s2;
					attachmentviewholder.dateTimeView.setText(s3);
					AppUtils.highlightMatches(attachmentviewholder.dateTimeView, searchText, Color.rgb(226, 183, 72));
					attachmentviewholder.countView.setText("");
				} else
				{
					// Without a query, the duration shows as raw seconds in brackets, such as
					// "(125)", and the date label moves into countView in normal style.
					attachmentviewholder.dateTimeView.setText("(" + String.valueOf(duration) + ")");
					attachmentviewholder.countView.setText(s1);
					attachmentviewholder.countView.setTypeface(attachmentviewholder.countView.getTypeface(), 0);
				}
				switch (contentvalues.getAsInteger("status").intValue())
				{
				case -2:
				{
					attachmentviewholder.statusView.setText(contentvalues.getAsString("msg"));
					attachmentviewholder.statusView.setTextColor(Color.rgb(0, 0, 0));
					attachmentviewholder.dateTimeView.setTypeface(attachmentviewholder.dateTimeView.getTypeface(), 0);
					attachmentviewholder.countView.setText("");
					String s2 = contentvalues.getAsString("recipient").replaceAll("[^0-9]", "");
					String s3 = s2.length() > 0 ? PhoneNumberUtils.formatNumber(s2) : s2;
					attachmentviewholder.dateTimeView.setText(s3);
					AppUtils.highlightMatches(attachmentviewholder.dateTimeView, searchText, Color.rgb(226, 183, 72));
					view1.setBackgroundColor(Color.rgb(242, 242, 242));
					break;
				}

				// In this layout, codes 51 to 54 show localized strings in place of the number.
				case 51:
					attachmentviewholder.statusView.setText(R.string.missed);
					attachmentviewholder.statusView.setTextColor(Color.rgb(253, 186, 53));
					break;

				case 52:
					attachmentviewholder.statusView.setText(R.string.outgoing);
					attachmentviewholder.statusView.setTextColor(Color.rgb(151, 203, 59));
					break;

				case 53:
					attachmentviewholder.statusView.setText(R.string.incoming);
					attachmentviewholder.statusView.setTextColor(Color.rgb(47, 182, 230));
					break;

				case 54:
					attachmentviewholder.statusView.setText(R.string.noanswer);
					attachmentviewholder.statusView.setTextColor(Color.rgb(238, 72, 74));
					break;

				default:
					attachmentviewholder.statusView.setText(contentvalues.getAsString("calltype"));
					attachmentviewholder.statusView.setTextColor(Color.rgb(0, 0, 0));
					break;
				}
			}
			// A non-empty senderfrom selects senderfromname as the display name; otherwise
			// fromname is used. The chosen name must be non-null, or length() throws and the rest
			// of the row stays unbound.
			if (contentvalues.getAsString("senderfrom") != null && contentvalues.getAsString("senderfrom").length() != 0)
			{
				String s2 = contentvalues.getAsString("senderfromname");
				// A name over 22 characters is cut to 22 and gets "...", so a 30-character name
				// shows as 25 characters.
				if (s2.length() > 22)
				{
					s2 = (new StringBuilder(String.valueOf(s2.substring(0, 22)))).append("...").toString();
				}
				attachmentviewholder.nameView.setText(s2);
			} else
			{
				String s2 = contentvalues.getAsString("fromname");
				if (s2.length() > 22)
				{
					s2 = (new StringBuilder(String.valueOf(s2.substring(0, 22)))).append("...").toString();
				}
				attachmentviewholder.nameView.setText(s2);
			}
			// searchText is dereferenced here and earlier, so it must be non-null for a row
			// to bind fully.
			if (searchText.length() > 0)
			{
				AppUtils.highlightMatches(attachmentviewholder.nameView, searchText, Color.rgb(226, 183, 72));
			}
			// The photo key is the raw recipient, or senderfrom when recipient is missing.
			// ListPhotoLoaderThread stores bitmaps under the raw recipient string.
			String s2 = contentvalues.getAsString("recipient");
			if (s2 == null)
			{
				s2 = contentvalues.getAsString("senderfrom");
			}
			Bitmap bitmap;
			if (MessageStore.getPhotoCache().containsKey(s2))
				bitmap = (Bitmap)MessageStore.getPhotoCache().get(s2);
			else
				bitmap = null;
			// fall back to the default contact picture
			if (bitmap == null)
				bitmap = AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
			attachmentviewholder.photoView.setImageBitmap(bitmap);
			return view1;
		}
		catch (Exception exception)
		{
			// A failure while binding is logged, and the partly filled row is still returned so
			// the list can draw it.
			Crittercism.logHandledException(exception);
		}
		return view1;
	}
}
