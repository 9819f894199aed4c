/*
 * Copies the device's received and sent SMS into the app's MessageStore, then dismisses the
 * progress dialog it was given. Each provider row gets a reformatted date and a normalized number.
 * Rows with a malformed address, an activation-code body or an existing match are skipped, and the
 * rest are saved as incoming or outgoing. When refreshInbox is set the inbox screen is refreshed
 * after each pass.
 */
package com.eldetor.pro.mms;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

final class SmsExtractRunnable implements Runnable
{
	final ExtractSmsClickListener listener;
	private final Context context;
	private final boolean refreshInbox;
	private final ProgressDialog progressDialog;
	
	SmsExtractRunnable(ExtractSmsClickListener extractSmsClickListener, Context context, boolean refreshInbox, ProgressDialog waitDialog)
	{
		this.listener = extractSmsClickListener;
		this.context = context;
		this.refreshInbox = refreshInbox;
		this.progressDialog = waitDialog;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Get message listener instance for new db context
			MessageStore messageListener = new MessageStore(NativeService.context);
			// Create new uri
			Uri object = null;
			// Get uri context first
			String uriContext = "";
			// Iterate over two different contexts
			for (int m = 0; m < 2; m++)
			{
				// Pass 0 reads received messages and pass 1 sent ones; m also chooses the
				// saveMessage form below.
				if (m == 0)
				{
					uriContext = "content://sms/inbox";
				}
				if (m == 1)
				{
					uriContext = "content://sms/sent";
				}
				// Parse uri from here
				object = Uri.parse(uriContext);
				// Make query to get sms information
				Cursor c = context.getContentResolver().query(object, null, null, null, null);
				
				// An empty table makes moveToFirst return false, so no rows are read and the
				// cursor is only closed.
				if (c.moveToFirst())
				{
					do
					{
						String object2 = c.getString(0);
						ContentValues values = new ContentValues();
						values.put("read", false);
						// Get SMS table content ( column - key/value pair )
						int address = c.getColumnIndex("address");
						int person = c.getColumnIndex("person");
						int tid = c.getColumnIndex("thread_id");
						int body = c.getColumnIndex("body");
						int date = c.getColumnIndex("date");
						// Get SMS values from columns defined before
						String e44 = c.getString(address);
						String personIsSaved = c.getString(person);
						String tid_new = c.getString(tid);
						String body2 = c.getString(body);
						String date_string = c.getString(date);
						// The date column is read as epoch milliseconds and turned into
						// "yyyy-MM-dd HH:mm:ss" text in the default time zone. That text is what
						// messageExists compares and saveMessage stores. A non-numeric value
						// throws and ends the whole import in the outer catch.
						long longdate = Long.parseLong(date_string);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(longdate);
						date_string = sdf.format(cal.getTime());
						
						if (!PhoneNumberUtils.isWellFormedSmsAddress(e44))
						{
							// skip
						}
						else
						{
							// Skip activation code messages
							if( (body2 != null) && (body2.indexOf("Your activation code:") != -1) && (body2.indexOf("inChat") != -1) )
							{
							//	skip
							}
							else
							{
								e44 = ContactResolver.normalizeNumber(context, e44);
								String n44 = e44.replace(" ", "");
								String recipIdDb = n44;
	
								if (personIsSaved == null)
								{
									HoudiniMmsActivity.lookupContactName(context, n44);
								}
	
								String messageId = UUID.randomUUID().toString();
	
								// The duplicate key is the number without '+', the formatted date
								// and the body, so running the import again does not store the
								// same message twice. The stored number has the '+' removed below
								// as well, which keeps the key and the stored value matching.
								boolean exist = MessageStore.messageExists(recipIdDb.replace("+", ""), date_string, body2);
								if (exist)
								{
									// Skip
								}
								else
								{									
									// Special treatment for recipient number
									if(recipIdDb.contains("+"))
									{
										recipIdDb = recipIdDb.replace("+", "");
									}								
									
									// Check the type of message in this context
									if (m == 0)
									{
	
										// The received and sent forms differ in which of the first
										// two arguments carries the number, in 0 versus 3 as the
										// ninth argument, and in whether the random id is passed
										// as the eleventh.
										messageListener.saveMessage(recipIdDb, null, recipIdDb, "", date_string, body2, null, -1, 0, false, "", recipIdDb, false, recipIdDb, recipIdDb, null, 1, 0, 0, 0, false, 1);
	
									}
									else
									{
	
										messageListener.saveMessage(null, recipIdDb, recipIdDb, "", date_string, body2, null, -1, 3, false, messageId, "", false, null, "", null, 1, 0, 0, 0, false, 1);
	
									}
	
									MessageStore.normalizeThreadIds(recipIdDb);
								}
	
							}
						}
	
					}
					while (c.moveToNext());
				}
				c.close();
	
				// This check sits inside the pass loop, so the inbox is refreshed twice, once
				// after each pass. A refresh failure is ignored and the import continues.
				if (refreshInbox)
				{
					if (InboxActivity.context != null)
					{
						// If this was sent from inbox activity, refresh
						// inbox afterwards
						try
						{
							InboxActivity.instance.refreshInbox();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.toString();
		}
		// The dismiss sits outside the try, so the dialog closes whether the import completes or
		// stops on an exception.
		progressDialog.dismiss();
	}
}
