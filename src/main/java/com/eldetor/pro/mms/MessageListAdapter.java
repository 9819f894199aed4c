/*
 * Binds each stored message, held as a ContentValues row, to a list row whose layout depends on
 * whether the row has a "sender" value, caching the row's child views in a holder kept in the view
 * tag so recycled views skip the lookups. getView sets the row's selection check box from
 * HoudiniMmsActivity's static selection state, then formats the timestamp, shows day separators by
 * comparing each row's day with the row above, and picks status icons, roaming and not-soap
 * labels. It then sets the emoji-decorated text and an attachment thumbnail, or voice-note play
 * controls driven by the host's cancelled and pendingStatus fields and the "VoiceRowID"
 * preference. An Exception or OutOfMemoryError thrown while binding is logged through
 * Crittercism.logHandledException, and the view is returned as far as it got bound.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Array adapter that binds the stored messages to the rows of the message list.
 */
@SuppressWarnings("rawtypes")
final class MessageListAdapter extends ArrayAdapter {
	/**
	 * Supplies the cancelled flag and the pendingStatus value that the voice-note branches read to
	 * set the seek bar and the play button image.
	 */
	final MessageStore host;
	/**
	 * Context handed in separately from the one given to the superclass; getView casts it to
	 * HoudiniMmsActivity to register the context menu, so it must be that activity.
	 */
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Rows read by position in getView and getItemViewType, each a ContentValues holding one
	 * message's columns.
	 */
	private final ArrayList messages;
	/**
	 * Compared against the "rowcount" value of the first row to decide whether the "more messages"
	 * text is shown at the top.
	 */
	private final long totalRowCount;
	
	/**
	 * The superclass gets list l and takes its item count from it, while rows are read from
	 * msgList, so both lists must have the same size and order or get(position) can fall outside
	 * msgList.
	 */
	MessageListAdapter(final MessageStore messageStore, final Context ctx, final List l, final ArrayList msgList, final 
			LayoutInflater inflater, final Context context2, final long totalRowCount) {
		super(ctx, R.id.messageListItemView, l);
		this.host = messageStore;
		this.messages = msgList;
		this.inflater = inflater;
		this.context = context2;
		this.totalRowCount = totalRowCount;
	}

	/**
	 * Two layouts are in use, one for rows with a sender and one without, matching the two values
	 * returned by getItemViewType.
	 */
	@Override
	public final int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Returns 0 when "sender" is null and 1 otherwise, so the ListView only passes back a recycled
	 * view inflated from the same layout, which lets getView reuse convertView without checking
	 * which layout it came from.
	 */
	@Override
	public final int getItemViewType(final int position) {
		final ContentValues msg = (ContentValues) this.messages.get(position);

		return (msg.getAsString("sender") == null) ? 0 : 1;
	}

	/**
	 * Builds or reuses the row view, then overwrites every visibility, text and image the row
	 * could carry, because a recycled view still shows the last message bound to it.
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		MessageViewHolder holder = null;
		View tempView = convertView;
		
		try {
			// True for rows with a "sender" value; those rows use the messagelistitemhim layout,
			// hide the status icon unless the message failed or is in the outbox, and show
			// download state for their attachments.
			boolean out = false;
			final ContentValues msgStore = (ContentValues) this.messages.get(position);

			// A new view is inflated and its children found once; the listeners attached here stay
			// with the view for as long as it is recycled.
			if ( convertView == null ) {
				holder = new MessageViewHolder(host);

				Integer.parseInt(msgStore.getAsString("attachment_type"));
				
				if ( msgStore.getAsString("sender") == null ) {
					tempView = this.inflater.inflate(R.layout.messagelistitem, null);
				}
				else {
					out = true;
					tempView = this.inflater.inflate(R.layout.messagelistitemhim, null);
				}
				
				holder.moreMessagesText = (TextView) tempView.findViewById(R.id.textViewMoreMessages);
				holder.messageText = (TextView) tempView.findViewById(R.id.textView);
				holder.timestampText = (TextView) tempView.findViewById(R.id.textViewTimestamp);
                holder.statusText = (TextView) tempView.findViewById(R.id.textViewStatus);
                holder.newMessageIcon = (ImageView) tempView.findViewById(R.id.imageViewNewMsg);
				holder.separatorText = (TextView) tempView.findViewById(R.id.textViewSeparator);
				holder.separatorText2 = (TextView) tempView.findViewById(R.id.textViewSeparator2);
				holder.notSoapIcon = (ImageView) tempView.findViewById(R.id.imageViewNotSoap);
				holder.notSoapText = (TextView) tempView.findViewById(R.id.textViewNotSoap);
				holder.subItemLayout = (FlowLayout) tempView.findViewById(R.id.messageListSubItemView);
				holder.statusIcon = (ImageView) tempView.findViewById(R.id.imageViewStatus);
				holder.resendButton = (ImageButton) tempView.findViewById(R.id.btnResendByCell);
				holder.attachmentImage = (ImageView) tempView.findViewById(R.id.imageView);
				holder.roamingText = (TextView) tempView.findViewById(R.id.textViewRoaming);
				holder.selectCheckBox = (CheckBox) tempView.findViewById(R.id.checkBox);
				holder.playVoiceNoteButton = (ImageButton) tempView.findViewById(R.id.btnPlayVoiceNote);
				holder.seekBar = (SeekBar) tempView.findViewById(R.id.seekBar);
				holder.linearLayout = (LinearLayout) tempView.findViewById(R.id.linear);
				
                holder.playVoiceNoteButton.setOnClickListener(new VoiceNotePlayListener(this, context, holder, messages));
				
				// And the selection check box listener should be handled...
				holder.selectCheckBox.setOnCheckedChangeListener(new SelectionCheckListener(this));
				
				// Hook up the touch listener to the item...
				holder.messageText.setOnTouchListener(new SpanClickTouchListener(this));
				
				// Set Progress SeekBar Listener
				holder.seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));

				// The holder is kept in the tag so a recycled convertView gives back its child
				// views without calling findViewById again.
				tempView.setTag(holder);
				
			} else {
				if ( msgStore.getAsString("sender") != null ) out = true;
				
				holder = (MessageViewHolder) tempView.getTag();
				
				if ( holder == null ) {
					holder.moreMessagesText = (TextView) tempView.findViewById(R.id.textViewMoreMessages);
					holder.messageText = (TextView) tempView.findViewById(R.id.textView);
					holder.timestampText = (TextView) tempView.findViewById(R.id.textViewTimestamp);
                    holder.statusText = (TextView) tempView.findViewById(R.id.textViewStatus);
                    holder.newMessageIcon = (ImageView) tempView.findViewById(R.id.imageViewNewMsg);
					holder.separatorText = (TextView) tempView.findViewById(R.id.textViewSeparator);
					holder.separatorText2 = (TextView) tempView.findViewById(R.id.textViewSeparator2);
					holder.notSoapIcon = (ImageView) tempView.findViewById(R.id.imageViewNotSoap);
					holder.notSoapText = (TextView) tempView.findViewById(R.id.textViewNotSoap);
					holder.subItemLayout = (FlowLayout) tempView.findViewById(R.id.messageListSubItemView);
					holder.statusIcon = (ImageView) tempView.findViewById(R.id.imageViewStatus);
					holder.resendButton = (ImageButton) tempView.findViewById(R.id.btnResendByCell);
					holder.attachmentImage = (ImageView) tempView.findViewById(R.id.imageView);
					holder.roamingText = (TextView) tempView.findViewById(R.id.textViewRoaming);
					holder.selectCheckBox = (CheckBox) tempView.findViewById(R.id.checkBox);
					holder.playVoiceNoteButton = (ImageButton) tempView.findViewById(R.id.btnPlayVoiceNote);
					holder.seekBar = (SeekBar) tempView.findViewById(R.id.seekBar);
										
	                holder.playVoiceNoteButton.setOnClickListener(new VoicePlayClickListener(this, context, holder, messages));
	 				
					// And the selection check box listener should be handled...
					holder.selectCheckBox.setOnCheckedChangeListener(new SelectionToggleListener(this));
					
					// Set Progress SeekBar Listener
					holder.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

					tempView.setTag(holder);
				}

				// Resets the views the previous row may have hidden; the binding below then hides
				// them again only where this row needs it.
				if ( holder.moreMessagesText != null ) holder.moreMessagesText.setVisibility(View.VISIBLE);
				holder.messageText.setVisibility(View.VISIBLE);
				holder.timestampText.setVisibility(View.VISIBLE);
	            holder.statusText.setVisibility(View.VISIBLE);
	            if ( holder.newMessageIcon != null ) holder.newMessageIcon.setVisibility(View.VISIBLE);
				holder.separatorText.setVisibility(View.VISIBLE);
				holder.separatorText2.setVisibility(View.VISIBLE);
				holder.notSoapText.setVisibility(View.VISIBLE);
				holder.subItemLayout.setVisibility(View.VISIBLE);
				// The roaming label starts hidden and is only shown further down for rows whose
				// transfertype is 2.
				holder.roamingText.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.attachmentImage.setVisibility(View.VISIBLE);
			}

			// Also store the contentvalues data in the view holder. We need to be able to access
			// it for when we long click on the view...		
			holder.messageValues = msgStore;
			
			// Show the checkbox for selection, or not...
			if ( HoudiniMmsActivity.selectionMode ) holder.selectCheckBox.setVisibility(View.VISIBLE);
			else holder.selectCheckBox.setVisibility(View.GONE);
			
			// Both tags are set on every bind, so a recycled view's check box and play button
			// carry this row's values rather than those of the row it showed before.
			holder.selectCheckBox.setTag(msgStore);
			holder.playVoiceNoteButton.setTag(msgStore);
			
			// And make sure that if the row id is in the compare
			// array, that the checkbox is checked... If we're scrolling and
			// have inflated some new views, we need to ensure any previously 
			// checked msgs get highlighted...
			if ( HoudiniMmsActivity.selectedRowIds.size() > 0 ) {
				// selectedRowIds is matched against the row's "rowid" as a Long; the box is set on
				// every bind, because a recycled view could otherwise keep the checked state of
				// another message.
				if ( HoudiniMmsActivity.selectedRowIds.contains(msgStore.getAsLong("rowid")) ) {
					holder.selectCheckBox.setChecked(true);
				} else {
					holder.selectCheckBox.setChecked(false);
				}
			} else {
				holder.selectCheckBox.setChecked(false);
			}
			
			
			// Register standard context menu...
			if ( holder.resendButton != null ) ((HoudiniMmsActivity) context).registerForContextMenu(holder.resendButton);
			
			// The timestamp must match "yyyy-MM-dd kk:mm:ss", where kk is the hour of the day from
			// 1 to 24; the previous row's timestamp is parsed with the same formatter.
			final String ts = msgStore.getAsString("timestamp");
			final SimpleDateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			final int msgStatus = msgStore.getAsInteger("status");
			
			// Clearing the three images first means a branch below that sets no image leaves them
			// blank instead of showing the last row's picture.
			AppUtils.clearImage(holder.attachmentImage);
			AppUtils.clearImage(holder.statusIcon);
			AppUtils.clearImage(holder.notSoapIcon);

			Date msgDt = null;

			try {
				msgDt = dfIn.parse(ts);
			} catch ( final ParseException e ) {
				e.printStackTrace();
				// An unparseable timestamp ends the binding here, so the row keeps its selection
				// state and cleared images but nothing else from this message.
				return tempView;
			}

			// Formats the time of day in twelve-hour form, so a 14:05 timestamp shows as "02:05
			// PM"; dtOnly gives the full weekday, month name, day and year used for the day
			// separator.
			final SimpleDateFormat msgDtTm = new SimpleDateFormat("hh:mm a");
			final String dtTm = msgDtTm.format(msgDt).toString();
			final SimpleDateFormat dtOnly = new SimpleDateFormat("EEEEEEEEE, MMMMMMMMM d, yyyy");
			final String msgDt2 = dtOnly.format(msgDt).toString();
			int isGroup = 0;

			// When "isgroup" is missing, getAsInteger returns null and unboxing it throws, which
			// is caught here and leaves isGroup at 0.
			try { isGroup = msgStore.getAsInteger("isgroup"); } 
			catch ( final Exception e ) { e.getMessage(); }

			final String senderFrom = msgStore.getAsString("senderfrom");

			if ( holder.separatorText2 != null ) {
				// Only rows whose "senderfrom" equals "~msgsrv~" (ignoring case) keep
				// separatorText2 visible; that visibility later sends the message text into
				// separatorText2 instead of messageText.
				if ( (senderFrom != null) && (senderFrom.equalsIgnoreCase("~msgsrv~")) ) {
					holder.separatorText2.setVisibility(View.VISIBLE);				
				} else {
					holder.separatorText2.setVisibility(View.GONE);
				}
			}

			if ( holder.separatorText != null ) {
				holder.separatorText.setText(msgDt2);
	
				// Day separator: it shows only when this row's formatted day differs from the row
				// above, or when the previous timestamp can't be parsed, so a run of messages on
				// one day gets a single header.
				if ( position > 0 ) {
					String nd = null;
					Date nextDateCheck = null;
					
					holder.moreMessagesText.setVisibility(View.GONE);
					
					final ContentValues prev = (ContentValues) this.messages.get(position - 1);
					nd = prev.getAsString("timestamp");
					
					try {
						nextDateCheck = dfIn.parse(nd);
					} catch ( final ParseException e ) {
						e.printStackTrace();
					}
					
					if ( nextDateCheck == null || !(dtOnly.format(nextDateCheck).toString().equalsIgnoreCase(msgDt2))) {
						holder.separatorText.setVisibility(View.VISIBLE);
					} else {
						holder.separatorText.setVisibility(View.GONE);
					}
				} 
				else {
					// The first row never shows a day separator or the sub-item layout; it shows
					// the "more messages" text only when the first row's "rowcount" is larger than
					// totalRowCount.
					final ContentValues row = (ContentValues) this.messages.get(0);
					final long rowCount = row.getAsLong("rowcount");
										
					if ( (rowCount) > this.totalRowCount ) {
						holder.moreMessagesText.setVisibility(View.VISIBLE);
						holder.subItemLayout.setVisibility(View.GONE);
						holder.separatorText.setVisibility(View.GONE);
					} else {
						holder.moreMessagesText.setVisibility(View.GONE);
						holder.subItemLayout.setVisibility(View.GONE);
						holder.separatorText.setVisibility(View.GONE);
					}
				}
			}

			final byte[] attachData = msgStore.getAsByteArray("attachment");
			final String senderName = msgStore.getAsString("senderfromname");
			
			// Group rows with a sender name append that name in upper case after the time, and
			// then highlight the name using a value derived from the row's checksum.
			if ( (senderName != null) && (isGroup == 1) ) {
				holder.timestampText.setText(dtTm + " " + senderName.toUpperCase());
				final int a = msgStore.getAsInteger("checksum");
				// For example, a checksum of 2 gives 2 * 30 - 16776961 = -16776901, and that value
				// is passed to highlightMatches with the sender name.
				final int hash = (a * 30) - 16776961;
				AppUtils.highlightMatches(holder.timestampText, senderName, hash);
			} else {
				holder.timestampText.setText(dtTm);
			}
			
			
			msgStore.getAsString("external_id");
			
			// Hide the resend button on messages we sent.
			if ( out == false ) {
				if ( holder.resendButton != null ) holder.resendButton.setVisibility(View.GONE);
			} 
			
			// Status codes map to icons: 1 sending, 6 outbox, 3 sent, 2 failed, and 4 delivered
			// only for rows with no sender; any other code leaves the icon cleared.
			switch (msgStatus) {
			case 1:
				holder.statusIcon.setImageResource(R.drawable.mail_sending);
				break;
			case 6:
				holder.statusIcon.setImageResource(R.drawable.mail_outbox);
				break;
			case 3:
				holder.statusIcon.setImageResource(R.drawable.mail_sent);
				break;
			case 4:
				if ( out ) break; // Incoming messages don't get the delivered status icon...
				holder.statusIcon.setImageResource(R.drawable.mail_delivered);
				break;
			case 2:
				holder.statusIcon.setImageResource(R.drawable.mail_failed);
				if ( !out ) holder.resendButton.setVisibility(View.VISIBLE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			

			// Hidden on every bind; only the undownloaded-attachment case below shows it again
			// with the "click to download" text.
			holder.statusText.setVisibility(View.GONE);
			
			// Rows with a sender get the slightly darker grey, rgb(15, 15, 15), against rgb(25,
			// 25, 25) for the others.
			if ( msgStore.getAsString("sender") != null) {
				holder.timestampText.setTextColor(Color.rgb(15, 15, 15));
			} else {
				holder.timestampText.setTextColor(Color.rgb(25, 25, 25));
			}

			if ( holder.newMessageIcon != null ) {
				// "new" must be present, since it is unboxed with intValue; a null would throw and
				// end the binding through the outer catch.
				if ( msgStore.getAsInteger("new").intValue() == 1 ) {
					holder.newMessageIcon.setVisibility(View.VISIBLE);
				 } else {
					 holder.newMessageIcon.setVisibility(View.GONE);
				 }
			}


			// Check if this is just a roaming message...
			if ( msgStore.getAsInteger("transfertype").intValue() == 2 ) {
				holder.roamingText.setVisibility(View.VISIBLE);
				holder.notSoapText.setVisibility(View.GONE);
				holder.notSoapIcon.setVisibility(View.GONE);
			} else {
				if ( msgStatus == 6 ) {
					if ( holder.notSoapText != null ) {
						holder.notSoapText.setVisibility(View.GONE);
						holder.notSoapIcon.setVisibility(View.GONE);
					}
				} else {
					holder.roamingText.setVisibility(View.GONE);
					// Not soap...
					if ( holder.notSoapText != null ) {
						if ( msgStore.getAsInteger("soap").intValue() == 0 ) {
							holder.notSoapText.setVisibility(View.VISIBLE);
						} else {
							holder.notSoapText.setVisibility(View.GONE);
							holder.notSoapIcon.setVisibility(View.GONE);
						}
					}
				}
			}

			String msgTxt = msgStore.getAsString("msg");
			
			// A message that is only whitespace is turned into an empty string, so the text view
			// is hidden below instead of showing blank lines.
			if ( msgTxt.trim().length() == 0 ) msgTxt = "";
			
			// When applyEmoji returns a Spannable, its length decides whether messageText shows;
			// when it returns null, the plain text's length decides.
			final Spannable sp = AppUtils.applyEmoji(context, msgTxt);

			if ( sp != null ) {
				if ( sp.length() == 0 ) holder.messageText.setVisibility(View.GONE);
				else holder.messageText.setVisibility(View.VISIBLE);
			}
			else {
				if ( msgTxt.length() == 0 ) holder.messageText.setVisibility(View.GONE);
				else holder.messageText.setVisibility(View.VISIBLE);
			}

			// Server message rows put their text in separatorText2 and hide the new-message icon
			// and the sub-item layout, while other rows put it in messageText.
			if (holder.separatorText2.getVisibility() == View.VISIBLE) {
				if ( holder.newMessageIcon != null ) holder.newMessageIcon.setVisibility(View.GONE);
				holder.subItemLayout.setVisibility(View.GONE);

				// spannable b/c this is a server message
				if ( sp != null ) holder.separatorText2.setText(sp);
				else holder.separatorText2.setText(msgTxt);

			}
			else {
				if ( sp != null ) holder.messageText.setText(sp);
				else holder.messageText.setText(msgTxt);
			}
			
			int attType;
			final String uri = msgStore.getAsString("attachment_path");
			
			// The stored type code drives both thumbnail switches below; -1 means no known type
			// and makes the code guess from the file extension when the file exists.
			attType = Integer.parseInt(msgStore.getAsString("attachment_type"));
			final String source2 = msgStore.getAsString("attachment_url");
			final int isDL = msgStore.getAsInteger("attachment_downloaded").intValue();
			
			// For rows with a sender, the status icon starts hidden and is shown again only for an
			// attachment that is downloading, or for status 2 (failed) or 6 (receiving).
			if ( out ) {
				holder.statusIcon.setVisibility(View.GONE);
				// Incoming message.
				if ( uri != null && uri.length() > 0 ) {
					// check if it's downloaded first...
					if ( isDL == 1 ) {
						holder.statusIcon.setVisibility(View.GONE);
					} 
					else {
						
						// The download check is keyed by the attachment's URL. When no download is
						// in progress, the icon image is set but stays hidden, and the visible cue
						// is the "click to download" status text.
						if ( MediaDownloadTask.isDownloading(source2) ) {
							holder.statusIcon.setImageResource(R.drawable.mail_receiving);
							holder.statusIcon.setVisibility(View.VISIBLE);
						}
						else { 
							holder.statusIcon.setImageResource(R.drawable.mail_sent);
							holder.statusText.setVisibility(View.VISIBLE);
							holder.statusText.setText(R.string.click_to_download);
							holder.statusText.setTextColor(Color.rgb(55, 55, 55));
						}
					}
				}
				// These checks run after the download checks, so a failed or pending message shows
				// its status icon even when its attachment is already downloaded.
				if ( msgStatus == 2 ) {
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.drawable.mail_failed);
				}
				
				if ( msgStatus == 6 ) {
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.drawable.mail_receiving);
				}
				
			}
			
			// Should we load the thumbnail?
			if ( uri != null && uri.length() > 0 ) {
				// OK, so let's see if we have it downloaded.
				final File checker = new File(uri);
				
				// A path whose file doesn't exist falls to the missing-file icon at 28dp, while an
				// existing file gets a thumbnail sized from 34dp or from the bitmap itself.
				if ( checker.exists() ) {
					// OK, we have the file on the device (downloaded)... Just do a thumbnail load.
					// If we don't have a type, let's figure it out as best we can...
					if ( attType == -1 ) {
						// The MIME type is guessed from the file's extension. Later checks
						// override earlier ones, so "audio/mpeg" gives 2, "video/mp4" gives 1, a
						// type containing "vcard" gives 4, and an unknown extension leaves attType
						// at -1.
						final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(checker).toString());
						final MimeTypeMap mime = MimeTypeMap.getSingleton();
						final String type = mime.getMimeTypeFromExtension(extension);
						if ( type != null ) {
							if ( type.indexOf("audio") == 0 ) attType = 2;
							if ( type.indexOf("video") == 0 ) attType = 1;
							if ( type.indexOf("image") == 0 ) attType = 0;
							if ( type.indexOf("vcard") != -1 ) attType = 4;
							if ( type.indexOf("audionote") == 0 ) attType = 6;

						}
					}
					
					AppUtils.dpToPx(context, 1);
					int thumbSize = AppUtils.dpToPx(context, 34);
					// A value of 0 in attachment_downloaded shows only a placeholder icon for the
					// type; any other value gets the full treatment below, with voice-note
					// controls or a real image thumbnail.
					if ( isDL == 0 ) {
						switch ( attType ) {
						case 2:
							// Load in a defaulted thumbnail.
							if ( source2.contains("voicemail.wav") ) {
								holder.attachmentImage.setImageResource(R.drawable.ic_perm_group_voicemail);
							}  else if ( source2.contains("audionote") ) {
								holder.attachmentImage.setImageResource(R.drawable.mic);
							} else {
								holder.attachmentImage.setImageResource(R.drawable.new_audio);
							}
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case 4:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.share_contact);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case 1:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.new_video);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case 0:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.new_photo);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case 6:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.sound);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case 5:
							holder.attachmentImage.setImageResource(R.drawable.position_map);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						case -1:
							holder.attachmentImage.setVisibility(View.GONE);
							break;
						default:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.new_attach);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							break;
						}
					}
					else
					{
						// Show file as downloaded...
						switch ( attType ) {
						// Audio rows swap the image for the play button and show the seek bar only
						// for the row that is currently playing.
						case 2:
							if ( source2.contains("voicemail.wav") ) {
								holder.attachmentImage.setImageResource(R.drawable.ic_perm_group_voicemail);
							}  else if ( source2.contains("audionote") ) {
								holder.attachmentImage.setImageResource(R.drawable.mic);
							} else {
								holder.attachmentImage.setImageResource(R.drawable.new_audio);
							}
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.attachmentImage.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.VISIBLE);
							// With these defaults, "playing" never equals "actual", so the row-id
							// match can only succeed when host.cancelled is set; the stored
							// VoiceRowID is then compared with this row's rowid.
							String isPlaying = "playing";
							String rowID = "actual";
							
							if ( this.host.cancelled ) {
								isPlaying = PreferenceManager.getDefaultSharedPreferences(context).getString("VoiceRowID", "playing");
								rowID = msgStore.getAsString("rowid");
							}
							
							if ( isPlaying.equalsIgnoreCase(rowID) ) {
								// The seek range runs from 0 to host.pendingStatus - 1, and the
								// current position comes from AppUtils.getPlaybackProgress; the
								// stop image is shown only while host.cancelled is true.
								holder.seekBar.setMax(this.host.pendingStatus - 1);
								holder.seekBar.setProgress(AppUtils.getPlaybackProgress());
								holder.seekBar.setVisibility(View.VISIBLE);
								if ( this.host.cancelled ) {
									holder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
								}
								else {
									holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								}
							}
							else if ( msgStore.getAsBoolean("playing_voicenote").booleanValue() ) {
								holder.seekBar.setMax(this.host.pendingStatus - 1);
								holder.seekBar.setProgress(AppUtils.getPlaybackProgress());
								holder.seekBar.setVisibility(View.VISIBLE);
								if ( this.host.cancelled ) {
									holder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
								}
								else {
									holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								}
							}
							else {
								holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								holder.seekBar.setVisibility(View.GONE);
							}
							
							holder.playVoiceNoteButton.getLayoutParams().height = thumbSize;
							holder.playVoiceNoteButton.getLayoutParams().width = thumbSize;
							break;
						case 4:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.share_contact);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.seekBar.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							break;
						case 1:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.new_video);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.seekBar.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							break;
						case 0:
							holder.seekBar.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							try {
								// A stored "attachment" blob is decoded as is, and the view takes
								// the bitmap's own pixel size instead of the fixed thumbnail size.
								if ( attachData != null ) {
									// Decode the thumbnail straight from the attachment blob.
									final Bitmap b = AppUtils.decodeBitmapBytes(attachData, attachData.length);
									holder.attachmentImage.setImageBitmap(b);
									holder.attachmentImage.getLayoutParams().width = b.getWidth();
									holder.attachmentImage.getLayoutParams().height = b.getHeight();
									
								} else {
									// Load in a scaled bitmap.
									Bitmap b = AppUtils.loadScaledBitmap(Uri.fromFile(checker), uri, false);
									// If the file can't be decoded, break leaves the image
									// cleared, and the image view is still set visible after the
									// switch.
									if ( b == null ) break;
									final int width = AppUtils.dpToPx(context, 232);
									// The bitmap is scaled to a 232dp width while keeping its
									// aspect ratio; for example, with an 800x600 bitmap and a
									// width of 464px, the ratio is 1.333 and newHeight is 348.
									final float ratio = (float) b.getWidth() / (float) b.getHeight();
									final int newHeight = (int) (width / ratio); 
									b = Bitmap.createScaledBitmap(b, width, newHeight, false);
									final ByteArrayOutputStream hold = new ByteArrayOutputStream();
									// The scaled bitmap is recompressed as a JPEG at quality 20
									// and decoded again, so the image shown is the small
									// compressed copy; the scaled bitmap is recycled once that
									// copy exists.
									b.compress(Bitmap.CompressFormat.JPEG, 20, hold);
									final byte[] bb = hold.toByteArray();
									final Bitmap compact = AppUtils.decodeBitmapBytes(bb, bb.length);
									b.recycle();
									hold.close();
									holder.attachmentImage.setImageBitmap(compact);
									holder.attachmentImage.getLayoutParams().width = compact.getWidth();
									holder.attachmentImage.getLayoutParams().height = compact.getHeight();
									// After the compressed image is saved, the newest matching
									// "msg" row's attachment blob is copied into this row's
									// values, so the next bind of this row can take the blob path
									// above.
									AppUtils.saveCompressedImage(uri, source2);
									
									// And load into the content value.
									try {
										final SQLiteDatabase db = HoudiniApplication.getDatabaseHelper().getReadableDatabase();
										final Cursor execute = 
												db.query(true, "msg", 
														new String[] { "attachment_url", "attachment_downloaded", 
														"attachment" }, 
														"attachment_url=?", 
														new String[] { source2 }, null, null, 
														"timestamp desc, rowid desc", "");

										if ( execute.moveToFirst() ) {
											final int attachColumn1 = execute.getColumnIndex("attachment");
											msgStore.put("attachment", execute.getBlob(attachColumn1));
										}
										
										execute.close();
									} catch ( final Exception c ) {
									}

								}
							} 
							catch ( final OutOfMemoryError oome) {
								// If memory runs out while decoding, the generic photo placeholder
								// is shown at thumbnail size instead, and the play controls are
								// hidden.
								Crittercism.logHandledException(oome);
								
								holder.attachmentImage.setImageResource(R.drawable.new_photo);
								holder.attachmentImage.getLayoutParams().height = thumbSize;
								holder.attachmentImage.getLayoutParams().width = thumbSize;
								holder.seekBar.setVisibility(View.GONE);
								holder.playVoiceNoteButton.setVisibility(View.GONE);
							}
							catch ( final Exception e ) {
								// Fall back to the default thumbnail.
								holder.attachmentImage.setImageResource(R.drawable.new_photo);
								holder.attachmentImage.getLayoutParams().height = thumbSize;
								holder.attachmentImage.getLayoutParams().width = thumbSize;
								holder.seekBar.setVisibility(View.GONE);
								holder.playVoiceNoteButton.setVisibility(View.GONE);
							}
							
							
							break;
						case 6:
							// Audio-note rows (type 6) follow the same play and seek logic as type
							// 2 audio, with the same cancelled and VoiceRowID checks.
							holder.attachmentImage.setImageResource(R.drawable.sound);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.attachmentImage.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.VISIBLE);
							String isPlaying2 = "playing";
							String rowID2 = "actual";
							
							if ( this.host.cancelled ) {
								isPlaying2 = PreferenceManager.getDefaultSharedPreferences(context).getString("VoiceRowID", "playing");
								rowID2 = msgStore.getAsString("rowid");
							}
							
							if ( isPlaying2.equalsIgnoreCase(rowID2) ) {
								holder.seekBar.setMax(this.host.pendingStatus - 1);
								holder.seekBar.setProgress(AppUtils.getPlaybackProgress());
								holder.seekBar.setVisibility(View.VISIBLE);
								if ( this.host.cancelled ) {
									holder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
								}
								else {
									holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								}
							}
							else if ( msgStore.getAsBoolean("playing_voicenote").booleanValue() ) {
								holder.seekBar.setMax(this.host.pendingStatus - 1);
								holder.seekBar.setProgress(AppUtils.getPlaybackProgress());
								holder.seekBar.setVisibility(View.VISIBLE);
								if ( this.host.cancelled ) {
									holder.playVoiceNoteButton.setImageResource(R.drawable.red_stop);
								}
								else {
									holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								}
							}
							else {
								holder.playVoiceNoteButton.setImageResource(R.drawable.green_right_arrow);
								holder.seekBar.setVisibility(View.GONE);
							}
							
							holder.playVoiceNoteButton.getLayoutParams().height = thumbSize;
							holder.playVoiceNoteButton.getLayoutParams().width = thumbSize;
							break;
						case 5:
							holder.attachmentImage.setImageResource(R.drawable.position_map);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.seekBar.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							break;
						case -1:
							holder.attachmentImage.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							holder.seekBar.setVisibility(View.GONE);
							break;
						default:
							// Load in a defaulted thumbnail...
							holder.attachmentImage.setImageResource(R.drawable.new_attach);
							holder.attachmentImage.getLayoutParams().height = thumbSize;
							holder.attachmentImage.getLayoutParams().width = thumbSize;
							holder.seekBar.setVisibility(View.GONE);
							holder.playVoiceNoteButton.setVisibility(View.GONE);
							break;
						}
					}

					// This runs after either switch, so the attachment image ends up visible for
					// every type in this branch, including the cases above that set it GONE.
					holder.attachmentImage.setVisibility(View.VISIBLE);
				} else {
					// Missing file, so load in a default thumbnail.
					final int thumbSize = AppUtils.dpToPx(context, 28);
					holder.attachmentImage.setImageResource(R.drawable.missing_file);
					holder.attachmentImage.getLayoutParams().height = thumbSize;
					holder.attachmentImage.getLayoutParams().width = thumbSize;
					holder.attachmentImage.setVisibility(View.VISIBLE);
					
					holder.seekBar.setVisibility(View.GONE);
					holder.playVoiceNoteButton.setVisibility(View.GONE);
				}
			} else {
				// No uri at all.
				holder.attachmentImage.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.GONE);
				holder.playVoiceNoteButton.setVisibility(View.GONE);
			}
						
		} catch ( final Exception e ) {
			// A failure anywhere in the binding, such as a missing column that gets unboxed, is
			// logged, and the view is returned with only the steps that finished before it.
			Crittercism.logHandledException(e);
		} catch ( final OutOfMemoryError oome) {
			Crittercism.logHandledException(oome);
		}

		return tempView;
	}

}
