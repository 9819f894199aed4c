/*
 * Binds each conversation row of the inbox list from a ContentValues entry. A GroupViewHolder
 * cached in the view's tag lets recycled rows skip the view lookups. Rows read the shared
 * MessageStore photo cache, filled by AvatarLoaderThread, and the hiddenThreads list kept by
 * ConversationLoadRunnable. A row therefore shows a placeholder avatar or stale typing label until
 * those change and the list is refreshed. When search text is set, names and numbers are
 * highlighted.
 */
package com.eldetor.pro.mms;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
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

final class InboxListAdapter extends ArrayAdapter
{
  InboxListAdapter(ConversationLoadRunnable conversationloadrunnable, Context context, List objects, LayoutInflater inflater1, ArrayList alist, Context context1, String searchText)
  {
    // The superclass gets the list through objects and getView reads items.
    // ConversationLoadRunnable passes the same mergeValues list for both, so counts and rows
    // agree.
    super(context, R.id.messageListItemView, objects);
    this.loader = conversationloadrunnable;
    inflater = inflater1;
    items = alist;
    this.context = context1;
    this.searchText = searchText;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
	  GroupViewHolder vh;
	  View newView = convertView;

	  try
	  {
		  // The layout is picked only when a row is first inflated, so a font-size change reaches
		  // recycled rows only when the list builds new views.
		  if (newView == null)
		  {

			  Preferences pr=new Preferences(loader.owner.appContext);
			  if (pr.getFontSize()==FontSize.PhoneLarge)
				  newView=inflater.inflate(R.layout.inboxlistitem_multiline, null);
			  else
				  newView=inflater.inflate(R.layout.inboxlistitem, null);

			  vh=new GroupViewHolder(loader.owner);

			  vh.nameView=((TextView)newView.findViewById(R.id.textView));
			  vh.subjectView=((TextView)newView.findViewById(R.id.textViewStatus));
			  vh.avatarView=((ImageView)newView.findViewById(R.id.imageView));
			  vh.countView=((TextView)newView.findViewById(R.id.textViewCount));
			  vh.dateView=((TextView)newView.findViewById(R.id.textViewDateTime));
			  vh.badgeView=((ImageView)newView.findViewById(R.id.imageViewAttach));
			  vh.statusIcon=((ImageView)newView.findViewById(R.id.imageViewStatus));

			  newView.setTag(vh);
		  }
		  else
			  vh=(GroupViewHolder)newView.getTag();


		  ContentValues cv = (ContentValues)items.get(position);
		  String storedDate=cv.getAsString("timestamp");
		  // A null or unparsable timestamp leaves dateFormat2 null, and the date label becomes
		  // empty.
		  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		  Date dateFormat2=null;
		  try
		  {
			  dateFormat2=storedDate != null ? sdf.parse(storedDate) : null;
		  }
		  catch (ParseException e)
		  {
			  e.printStackTrace();
		  }

		  DateFormat df= new DateFormat();
		  Date today=new Date();
		  // A message from today shows a clock time. One whose day of month is one less in the
		  // same month and year shows the yesterday string, and any other shows month and day. For
		  // example, a message from the 14th read on the 15th of that month shows yesterday, while
		  // one from the last day of the previous month shows its month and day.
		  if (dateFormat2==null)
		  {
			  storedDate="";
		  }
		  else if ((today.getDate()==dateFormat2.getDate())
				  && (today.getMonth()==dateFormat2.getMonth())
				  && (today.getYear()==dateFormat2.getYear()))
		  {
			  //Date is current date
			  storedDate=DateFormat.format("hh:mm a", dateFormat2).toString();
		  }
		  else
		  {
			  //Date is not today. check if it was yesterday
			  if (((today.getDate()-dateFormat2.getDate())==1)
					  && (today.getMonth()==dateFormat2.getMonth())
					  && (today.getYear()==dateFormat2.getYear()))
			  {
				  storedDate=loader.owner.appContext.getResources().getString(R.string.yesterday);
			  }
			  else
					  storedDate=DateFormat.format("MMM dd", dateFormat2).toString();

		  }

		  String status = cv.getAsString("msg");
		  // Thread ids listed in MessageStore.hiddenThreads show the short typing label in blue
		  // instead of the last message.
		  if (MessageStore.hiddenThreads.contains(cv.getAsString("threadid")))
		  {
			  vh.subjectView.setText(R.string.typingShort);
			  vh.subjectView.setTextColor(Color.parseColor("#008cff"));
		  }
		  else
		  {
			  vh.subjectView.setTextColor(Color.parseColor("#474747"));
			  if (status==null) status="";
			  // Falls back to the plain text when emoji conversion returns null or an empty span.
			  Spannable test=AppUtils.applyEmoji(context, status);
			  if (test!=null)
			  {
				  if (test.length()!=0)
					  vh.subjectView.setText(test);
				  else
					  vh.subjectView.setText(status);
			  }
			  else
				  vh.subjectView.setText(status);

		  }

		  String attachType= cv.getAsString("attachment_type");
		  String attachPath= cv.getAsString("attachment_path");

		  // Clearing the badge first keeps a recycled row from showing the previous row's icon.
		  if (vh.badgeView!=null) vh.badgeView.setImageDrawable(null);

		  // attachment_type is a string code. -1 hides the badge, codes 0, 1, 2, 4, 5, 6 and 7
		  // pick specific icons, with type 2 chosen by path, and any other code shows the generic
		  // attach icon.
		  if (attachType.contentEquals("-1"))
			  vh.badgeView.setVisibility(View.GONE);
		  else
		  {
			  vh.badgeView.setVisibility(View.VISIBLE);
			  if (attachType.contentEquals("0"))
				  vh.badgeView.setImageResource(R.drawable.new_photo);
			  else if (attachType.contentEquals("1"))
				  vh.badgeView.setImageResource(R.drawable.new_video);
			  else if (attachType.contentEquals("2"))
			  {
				  if (attachPath.contains("voicemail.wav"))
					  vh.badgeView.setImageResource(R.drawable.ic_perm_group_voicemail);
				  else if (attachPath.contains("audionote"))
					  vh.badgeView.setImageResource(R.drawable.mic);
				  else
					  vh.badgeView.setImageResource(R.drawable.new_audio);
			  }
			  else if (attachType.contentEquals("4"))
				  vh.badgeView.setImageResource(R.drawable.share_contact);
			  else if (attachType.contentEquals("5"))
				  vh.badgeView.setImageResource(R.drawable.position_map);
			  else if (attachType.contentEquals("6"))
				  vh.badgeView.setImageResource(R.drawable.mic);
			  else if (attachType.contentEquals("7"))
				  vh.badgeView.setImageResource(R.drawable.tower_icon_32);
			  else
				  vh.badgeView.setImageResource(R.drawable.ic_action_attach);
		  }
		  // The icon is made visible first because the -1 and -2 count cases below hide it, and a
		  // recycled row may still be hidden from an earlier bind.
		  Integer status1= cv.getAsInteger("status");
		  vh.statusIcon.setVisibility(View.VISIBLE);
		  switch (status1)
		  {
			  case 0:
				  vh.statusIcon.setImageResource(R.drawable.new_send_green_right);
				  break;
			  case 1:
				  vh.statusIcon.setImageResource(R.drawable.mail_sending);
				  break;
			  case 2:
				  vh.statusIcon.setImageResource(R.drawable.mail_failed);
				  break;
			  case 3:
				  vh.statusIcon.setImageResource(R.drawable.mail_sent);
				  break;
			  case 4:
				  vh.statusIcon.setImageResource(R.drawable.mail_delivered);
				  break;
			  case 6:
				  vh.statusIcon.setImageResource(R.drawable.mail_outbox);
				  break;
		  }

		  String displayName=cv.getAsString("fromname");
		  // Names longer than 22 characters are cut to 22 and given an ellipsis, so a 30-character
		  // name shows as 25 characters.
		  if (displayName.length()>22)
			  displayName=displayName.substring(0,22)+"...";
		  if (searchText.length()>0)
		  {
			  vh.nameView.setText(displayName);
			  AppUtils.highlightMatches(vh.nameView, searchText, Color.rgb(226, 183, 72));
		  }
		  else
			  vh.nameView.setText(displayName);

		  Bitmap photoBitmap=null;
		  int isGroup=cv.getAsInteger("isgroup");
		  String fromName = cv.getAsString("recipient");
		  // Until AvatarLoaderThread caches a photo for this recipient, a group or person
		  // placeholder is shown. Its later refresh rebinds the row with the cached bitmap.
		  if (MessageStore.getPhotoCache().containsKey(fromName))
			  photoBitmap=(Bitmap)MessageStore.getPhotoCache().get(fromName);
		  if (photoBitmap==null)
		  {
			  if (isGroup==1)
				  photoBitmap=AppUtils.decodeBitmapResource(context.getResources(), R.drawable.clients);
			  else
				  photoBitmap=AppUtils.decodeBitmapResource(context.getResources(), R.drawable.administrator);
		  }
		  vh.avatarView.setImageBitmap(photoBitmap);

		  // During a search, person rows show the thread id's digits formatted as a phone number
		  // instead of the date. A thread id of abc-123 yields the digits 123 before formatting.
		  if ((searchText.length()>0) && (isGroup==0))
		  {
			  String dateNumberView=cv.getAsString("threadid");
			  dateNumberView=dateNumberView.replaceAll("[^0-9]", "");
			  if (dateNumberView.length()>0)
				  dateNumberView=PhoneNumberUtils.formatNumber(dateNumberView);

			  vh.dateView.setText(dateNumberView);
			  AppUtils.highlightMatches(vh.dateView, searchText, Color.rgb(226, 183, 72));
		  }
		  else
			  vh.dateView.setText(storedDate);

		  // The background is reset to white because a recycled row may still carry the gray set
		  // by the -1 case.
		  newView.setBackgroundColor(Color.rgb(255, 255, 255));
		  // cnt 0 shows no count. -1 gives a gray row with no status icon. -2 shows no count and
		  // hides the status icon. A positive value shows "N new" in bold.
		  int count=cv.getAsInteger("cnt");
		  switch (count)
		  {
			  case 0:
				  vh.countView.setText("");
				  break;
			  case -1:
				  // If the recipient differs from the display name and a search is active, the
				  // recipient's number replaces the date text. If they match, the date is cleared.
				  // With no search, the earlier date text is kept.
				  if (cv.getAsString("recipient").compareToIgnoreCase(cv.getAsString("fromname"))!=0)
				  {
					  if (searchText.length()>0)
					  {
						  String dateNumberView=cv.getAsString("recipient");
						  dateNumberView=dateNumberView.replaceAll("[^0-9]", "");
						  if (dateNumberView.length()>0)
						  	dateNumberView=PhoneNumberUtils.formatNumber(dateNumberView);

						  vh.dateView.setText(dateNumberView);
						  AppUtils.highlightMatches(vh.dateView, searchText, Color.rgb(226, 183, 72));
					  }
				  }
				  else
					  vh.dateView.setText("");

				  vh.countView.setText("");
				  vh.statusIcon.setVisibility(View.GONE);
				  newView.setBackgroundColor(Color.rgb(242, 242, 242));
				  break;
			  case -2:
				  vh.countView.setText("");
				  vh.statusIcon.setVisibility(View.GONE);
				  break;
			  default:
				  String cntText = cv.getAsString("cnt")+" "+loader.owner.appContext.getResources().getString(R.string._new);
				  vh.countView.setText(cntText);
				  // The style argument 1 equals Typeface.BOLD.
				  vh.countView.setTypeface(vh.countView.getTypeface(), 1);
				  break;
		  }

		  // Both parities set the same colors: dark text for a zero count and green otherwise.
		  if (position%2 == 0)
		  {
			  if (count==0) vh.countView.setTextColor(Color.rgb(25, 25, 25));
			  else vh.countView.setTextColor(Color.rgb(122, 168, 25));
		  }
		  else
		  {
			  if (count==0) vh.countView.setTextColor(Color.rgb(25, 25, 25));
			  else vh.countView.setTextColor(Color.rgb(122, 168, 25));
		  }

		  return newView;

	  }
	  catch (Exception e){
		  Crittercism.logHandledException(e);
	  }
	  return newView;
  }

  final ConversationLoadRunnable loader;
  private final LayoutInflater inflater;
  private final ArrayList items;
  private final Context context;
  private final String searchText;
}
