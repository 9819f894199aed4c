/*
 * Sends one outgoing message as SMS or MMS and reports the outcome through MessageStore status
 * updates and posts to a Handler. run picks the path: media type 5 folds a text file into the
 * body, and an empty attachment path sends SMS through sendSms. Otherwise loadMmsSettings loads
 * the MMSC and proxy settings into static fields, the MMS network is acquired, and sendMms has
 * sendMmsPdu build the PDU and post it over HTTP. SMS results arrive later through SmsSentReceiver
 * and SmsDeliveredReceiver, which change this object's sendAborted and retryCount fields. The
 * static settings are shared by every instance.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.crittercism.app.Crittercism;
import com.eldetor.pro.pdu.HttpRequest;
import com.eldetor.pro.pdu.HttpResponse;
import com.eldetor.pro.pdu.MmsException;
import com.eldetor.pro.pdu.MmsPart;
import com.eldetor.pro.pdu.PduComposer;
import com.eldetor.pro.pdu.SendRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class MmsSender implements Runnable
{

	/**
	 * Static, so each constructor call overwrites it with its ToNameMap argument for all
	 * instances; the per-message subject is messageSubject.
	 */
	public static String subject = "";
	HoudiniMmsActivity activity = null;
	/**
	 * Filled by loadMmsSettings from the "mmsurl" preference and holds only the URL field once a
	 * pipe-separated value is split.
	 */
	public static String mmscUrl = "";
	public static Boolean useProxy = false;
	public static String proxyHost = "";
	public static String proxyUser = "";
	public static String proxyPassword = "";
	public static int proxyPort = 0;
	/**
	 * Upper limit on the composed PDU size checked in sendMmsPdu; loadMmsSettings replaces the
	 * default with the "maxmmssizebytes" preference.
	 */
	public static int maxMmsSizeBytes = 1000000;
	public static Boolean mmsConfigured = false;
	/**
	 * Overwritten by each constructor and then used for settings, status updates and the telephony
	 * service.
	 */
	public static Context appContext = null;
	String senderNumber = "";
	String senderName = "";
	String recipientAddress = "";
	String recipientNumber = "";
	String messageSubject = "";
	String messageText = "";
	String attachmentPath = null;
	/**
	 * Values handled here: 0 image, 1 video, 2 and 6 audio, 4 vCard, 5 a text file merged into the
	 * body.
	 */
	int mediaType = -1;
	int imageMaxSize = 640;
	/**
	 * Set by the receivers when a part fails; sendSms clears it at the start and checks it before
	 * each part.
	 */
	public Boolean sendAborted = false;
	/**
	 * Shared with SmsSentReceiver, where it limits the automatic resend of a one-part SMS to once.
	 */
	public int retryCount = 0;
	public ConnectivityManager connectivityManager = null;
	public long messageId = -1;
	Handler handler = null;
	public boolean isRetrying = false;
	/** Set when this send is one of several sends of one message to a list of recipients. */
	public boolean multiRecipient = false;

	/**
	 * Spaces and hyphens are stripped from the recipient number, e.g. "555 123-4567" becomes
	 * "5551234567"; the address argument is stored as given.
	 */
	public MmsSender(HoudiniMmsActivity activity, Handler handler, Context context, String senderNumber, String senderName, String toAddressAsIs, String recipientNumber, String subject, String messageText, String attachmentPath, int imageMaxSize, String ToNameMap, int mediaType, long messageId)
	{

		this.activity = activity;
		this.handler = handler;
		appContext = context;
		this.senderNumber = senderNumber;
		this.senderName = senderName;
		this.recipientAddress = toAddressAsIs;
		this.recipientNumber = recipientNumber.replace(" ", "").trim().replace("-", "");
		this.messageSubject = subject;
		this.messageText = messageText;
		this.attachmentPath = attachmentPath;
		this.mediaType = mediaType;
		this.imageMaxSize = imageMaxSize;
		MmsSender.subject = ToNameMap;
		this.messageId = messageId;

	}

	/**
	 * Same as the constructor above but without an activity, so MmsFinishTask skips enableCompose.
	 */
	public MmsSender(Handler handler, Context context, String senderNumber, String senderName, String toAddressAsIs, String recipientNumber, String subject, String messageText, String attachmentPath, int imageMaxSize, String ToNameMap, int mediaType, long messageId)
	{

		this.handler = handler;
		appContext = context;
		this.senderNumber = senderNumber;
		this.senderName = senderName;
		this.recipientAddress = toAddressAsIs;
		this.recipientNumber = recipientNumber.replace(" ", "").trim().replace("-", "");
		this.messageSubject = subject;
		this.messageText = messageText;
		this.attachmentPath = attachmentPath;
		this.mediaType = mediaType;
		this.imageMaxSize = imageMaxSize;
		MmsSender.subject = ToNameMap;
		this.messageId = messageId;

	}

	public final void run()
	{

		// Becomes true only if acquireMmsNetwork succeeds within the wait loop below.
		boolean network_status = false;

		try
		{

			// media type 5: the attachment file is put in front of the text
			if (mediaType == 5)
			{

				try
				{

					// Each byte read becomes one char with no charset decoding; clearing the path
					// afterwards makes the message go out as SMS.
					StringBuffer buffer = new StringBuffer("");
					File path = new File(attachmentPath);

					FileInputStream fileInputStream = new FileInputStream(path);
					int chr;

					while ((chr = fileInputStream.read()) != -1)
						buffer.append((char) chr);
					fileInputStream.close();

					messageText = "\r\n" + buffer.toString() + "\r\n" + messageText;
					attachmentPath = null;

				}
				catch (Exception e)
				{

					// A read failure also clears the path, so the text is still sent as SMS
					// without the file.
					attachmentPath = null;

				}

			}

			if (attachmentPath != null && attachmentPath.length() != 0)
			{

				// When no MMSC URL is stored, loadMmsSettings has already asked for a provider;
				// the message is marked with failure status 2.
				if (!MmsSender.loadMmsSettings(appContext))
				{

					new MessageStore(appContext).setStatusAndTransfer(messageId, 2);
					notifyFinished();
					return;

				}

				try
				{

					int m = 0;

					// wait until 10 seconds until we are connected to the MMS network
					while (m < 10)
					{

						// Each failed try is followed by a one-second sleep, so at most ten tries
						// are made before giving up.
						network_status = AppUtils.acquireMmsNetwork(appContext, MmsSender.mmscUrl);

						if (network_status)
						{

							break;

						}
						Thread.sleep(1000);
						m++;
					}

					// abort if connection attempt was not successful
					if (!network_status)
					{

						// The error is shown on the handler's thread, with the text taken from
						// InboxActivity.context's resources.
						handler.post(new ErrorMessageRunnable(this, InboxActivity.context.getResources().getString(R.string.Unable_to_send_the_MMS), true, true));
						new MessageStore(appContext).setStatusAndTransfer(messageId, 2);

						return;

					}

					// send MMS message
					sendMms();

				}
				finally
				{

					// Being in finally, the release also runs after the early return for a failed
					// connection, not only after sendMms.
					AppUtils.releaseNetwork(appContext);

				}

			}
			else
			{

				// without an attachment the text goes out as SMS
				retryCount = 0;
				// retryCount is reset so SmsSentReceiver may schedule one resend for this message.
				sendSms(recipientAddress, recipientNumber, messageText, messageId, false);

			}

		}
		catch (Exception e)
		{

			// An exception from either path marks the message with failure status 2 and is logged.
			MessageStore store = new MessageStore(appContext);
			store.setStatusAndTransfer(messageId, 2);
			Crittercism.logHandledException(e);

		}
		finally
		{

			// Runs on every exit from run, so the compose UI is re-enabled whatever the outcome.
			notifyFinished();

		}

	}

	/**
	 * Sends the PDU once and stores status 3 on success or 2 on failure; an OutOfMemoryError while
	 * building it shows the too-large message instead.
	 */
	private void sendMms() throws MmsException
	{

		boolean success = false;

		for (int i = 0; i <= 0; i++)
		{

			try
			{

				success = sendMmsPdu(MmsSender.mmscUrl, MmsSender.useProxy, MmsSender.proxyHost, MmsSender.proxyPort, MmsSender.proxyUser, MmsSender.proxyPassword, recipientAddress, recipientNumber, messageSubject, messageText);

			}
			catch (OutOfMemoryError o)
			{

				showResourceMessage(R.string.too_large_attachment);

				new MessageStore(appContext).setStatusAndTransfer(messageId, 2);
				return;

			}
			if (success)
			{

				break;

			}
			try
			{

				Thread.sleep(2000);

			}
			catch (InterruptedException e)
			{

				e.printStackTrace();

			}
		}

		if (success)
		{

			new MessageStore(appContext).setStatusAndTransfer(messageId, 3);

		}
		else
		{

			showResourceMessage(R.string.failed_to_send_mms);
			new MessageStore(appContext).setStatusAndTransfer(messageId, 2);

		}

	}

	/**
	 * Without a handler nothing is posted.
	 */
	final void notifyFinished()
	{

		if (this.handler != null)
		{

			handler.post(new MmsFinishTask(this));

		}
	}

	/**
	 * Parses "mmsurl" as a bare URL or pipe-separated fields: URL|host|port turns the proxy on and
	 * two more fields add user and password, e.g. "u|h|8080" gives mmscUrl u, proxyHost h,
	 * proxyPort 8080, useProxy true. With two fields only the first is kept and no proxy is used.
	 * A non-numeric port throws out of this method. An empty URL stores defaults, opens provider
	 * selection and returns false.
	 */
	public static Boolean loadMmsSettings(Context sContext)
	{

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
		mmscUrl = prefs.getString("mmsurl", "");
		mmscUrl = mmscUrl.trim();

		StringTokenizer parts = new StringTokenizer(mmscUrl, "|");
		int numParts = parts.countTokens();
		if (numParts >= 3)
		{

			mmscUrl = parts.nextToken();
			proxyHost = parts.nextToken();
			proxyPort = Integer.parseInt(parts.nextToken());
			useProxy = true;

			if (numParts >= 5)
			{

				proxyUser = parts.nextToken();
				proxyPassword = parts.nextToken();

			}
		}
		else
		{

			useProxy = false;

			if (numParts > 1)
			{

				mmscUrl = parts.nextToken();

			}
		}

		try
		{

			// Kept in a try so that a stored value of another type leaves the current limit in
			// place.
			maxMmsSizeBytes = prefs.getInt("maxmmssizebytes", 1000000);

		}
		catch (Exception e)
		{
		}

		if (mmscUrl.length() <= 0)
		{

			try
			{

				// sContext must be an Activity for provider selection to open on the UI thread;
				// otherwise the cast throws, the exception is logged and false is still returned.
				mmsConfigured = false;
				android.content.SharedPreferences.Editor edit = prefs.edit();
				edit.putString("mmsurl", mmscUrl);
				edit.putInt("maxmmssizebytes", maxMmsSizeBytes);
				edit.putString("ishoudinimeid", "0");
				edit.commit();

				// and launch the preferences for the issue
				((Activity) sContext).runOnUiThread(new ProviderSelectTask(sContext));

				return false;

			}
			catch (Exception e)
			{

				Crittercism.logHandledException(e);
				return false;

			}
		}

		// Only a non-empty URL marks MMS as configured.
		mmsConfigured = true;

		return true;

	}

	/**
	 * Both helpers post a non-fatal ErrorMessageRunnable on the handler, so they need a non-null
	 * handler.
	 */
	private void showResourceMessage(int msg_id)
	{

		String message = InboxActivity.context.getResources().getString(msg_id);
		handler.post(new ErrorMessageRunnable(this, message, false, false));

	}

	private void showMessage(String message)
	{

		handler.post(new ErrorMessageRunnable(this, message, false, false));

	}

	/**
	 * Splits the text into SMS-sized parts and queues each with sent and delivery PendingIntents
	 * tagged with messageId, registering a fresh pair of receivers per part. A number of 11 or
	 * more characters without '+' gets one, e.g. "15551234567" becomes "+15551234567"; if the
	 * address then starts with "+1", plus signs are removed from both numbers, giving
	 * "15551234567" again. A first send notifies completion as soon as the parts are queued.
	 */
	final void sendSms(String address, String recipient, String replyText, long messageId, boolean isRetry)
	{

		SmsManager smsManager = SmsManager.getDefault();
		// Return an ArrayList of strings,each of whichis a separate
		// body partof a multi-part text message.
		ArrayList<String> parts = smsManager.divideMessage(replyText);
		// Cleared so that a failure from an earlier send does not stop this one.
		sendAborted = false;
		String toAddress = address;

		// determine whether we need to add a +country prefix the address for makingthe connection
		if (toAddress.length() >= 11 && toAddress.indexOf('+') == -1)
		{

			toAddress = "+" + toAddress;

		}
		if (recipient.length() >= 11 && recipient.indexOf('+') == -1)
		{

			recipient = "+" + recipient;

		}

		// numbers starting with +1 are used without the plus sign
		if (toAddress.indexOf("+1") == 0)
		{

			toAddress = toAddress.replace("+", "");
			recipient = recipient.replace("+", "");

		}

		int count = parts.size();
		PendingIntent sentpi = null;
		PendingIntent deliveredpi = null;

		for (int i = 0; i < count; i++)
		{

			if (sendAborted)
			{

				break;

			}
			String part = parts.get(i);
			Context context = NativeService.context;

			// The request code is messageId cast to int, and the "id" extra lets the receivers
			// ignore broadcasts for other messages.
			sentpi = PendingIntent.getBroadcast(context, (int) messageId, new Intent("SMS_SENT").putExtra("id", messageId), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
			deliveredpi = PendingIntent.getBroadcast(context, (int) messageId, new Intent("SMS_DELIVERED").putExtra("id", messageId), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

			// The part count lets the sent receiver retry only single-part messages.
			SmsSentReceiver sentReceiver = new SmsSentReceiver(this, messageId, context, count, this, toAddress, recipient, replyText, isRetry);
			SmsDeliveredReceiver deliveredReceiver = new SmsDeliveredReceiver(this, messageId, context);

			// --- Send the message ---
			context.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
			context.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

			// The text goes to recipient; toAddress is only handed to the sent receiver for a
			// possible resend.
			smsManager.sendTextMessage(recipient, null, part, sentpi, deliveredpi);

		}
		if (!isRetry)
		{

			notifyFinished();

		}
	}

	/**
	 * Builds a send request from a SMIL layout part, a text/plain part when the text is not blank
	 * and the attachment part, composes the PDU and posts it to the MMSC with number and device
	 * headers. Returns true only on HTTP 200; a PDU larger than maxMmsSizeBytes is not sent and a
	 * size message is shown instead.
	 */
	private boolean sendMmsPdu(String mmsc, boolean useProxy, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String recipientAddress, String recipientNumber, String messageSubject, String messageText) throws MmsException
	{

		// create the send request
		SendRequest sendRequest = new SendRequest();
		sendRequest.setDefaultMessageType();
		sendRequest.setDefaultMmsVersion();

		// The transaction id is the first 11 digits of the current time in milliseconds, e.g.
		// 1234567890123 gives "12345678901".
		sendRequest.setTransactionId(String.valueOf(System.currentTimeMillis()).substring(0, 11));
		sendRequest.setDate(new Date(System.currentTimeMillis()));

		// some carriers need a leading + on the addresses
		if (mmsc.contains("mobile.att.net") || mmsc.contains("mmsc.vipmobile.rs"))
		{

			// For these two MMSC hosts both addresses get a leading '+', e.g. "555-0100" becomes
			// "+5550100/TYPE=PLMN".
			sendRequest.setFrom("+" + recipientAddress.replace("-", "") + "/TYPE=PLMN");
			sendRequest.addTo("+" + recipientNumber.replace("-", "") + "/TYPE=PLMN");

		}
		else
		{

			// default
			sendRequest.setFrom(recipientAddress.replace("-", "") + "/TYPE=PLMN");
			sendRequest.addTo(recipientNumber.replace("-", "") + "/TYPE=PLMN");

		}

		// default stuff
		sendRequest.setDefaultMessageClass();
		sendRequest.setDefaultPriority();
		sendRequest.setDefaultDeliveryReport();

		// message subject
		sendRequest.setSubject(messageSubject);

		// default stuff
		sendRequest.setDefaultReadReport();
		sendRequest.setDefaultSenderVisibility();

		// type
		sendRequest.setContentType("application/vnd.wap.multipart.related");

		// content type of subparts
		sendRequest.setRelatedContentType("application/smil");

		// start part
		sendRequest.setStartContentId("<smil>");

		// now create the parts
		MmsPart smilPart = new MmsPart();
		MmsPart messageTextPart = new MmsPart();

		// the content of part
		String smilContent = "" //
				+ "<smil>" //
				+ "<head>" //
				+ "<layout>" //
				+ "<root-layout width=\"320px\" heigh=\"480px\" />" //
				+ "<region id=\"Image\" Left=\"0\" top=\"0\" width=\"320px\" height=\"320px\" fit=\"meet\" />" //
				+ "<region id=\"Text\" left=\"0\" top=\"320\" width=\"320px\" height=\"160px\" fit=\"meet\" />" //
				+ "</layout>" //
				+ "</head>" //
				+ "<body>" //
				+ "<par dur=\"5000ms\">" //
		;

		// A media element is added only when the file exists, and it names the file so that it
		// matches the content location attachFile gives the part.
		if (attachmentPath != null && attachmentPath.length() > 0)
		{

			File file = new File(attachmentPath);
			// determine type

			switch (mediaType)
			{

			case 0:

				if (file.exists())
				{

					smilContent += "" //
							+ "<img src=\"" + file.getName() //
							+ "\" region=\"Image\"/>" //
					;

				}

				break;

			case 2:
			case 6:

				if (file.exists())
				{

					smilContent += "" //
							+ "<audio src=\"" + file.getName() //
							+ "\" region=\"Image\"/>" //
					;

				}

				break;

			case 1:

				if (file.exists())
				{

					smilContent += "" //
							+ "<video \"" + file.getName() //
							+ "\" region=\"Image\"/>" //
					;

				}

				break;

			case 4:

				if (file.exists())
				{

					smilContent += "" //
							+ "<ref src=\"" + file.getName() //
							+ "\" region=\"Image\"/>" //
					;

				}

				break;
			}
		}
		// The text element always points at text_0.txt, the content location of the text part
		// added below.
		smilContent += "" //
				+ "<text src=\"text_0.txt\" region=\"Text\" />" //
				+ "</par>" //
				+ "</body>" //
				+ "</smil>" //
		;

		byte[] bytes = smilContent.getBytes();
		smilPart.setData(bytes, bytes.length);
		smilPart.setContentLocation("<smil>");
		smilPart.setContentType("application/smil");
		sendRequest.addPart(smilPart);

		// now create the message with the currently edited text
		if (messageText.trim().length() > 0)
		{

			byte[] bytesMessage = messageText.getBytes();
			messageTextPart.setData(bytesMessage, bytesMessage.length);
			messageTextPart.setContentLocation("text_0.txt");
			messageTextPart.setContentType("text/plain");

			sendRequest.addPart(messageTextPart);

		}
		// attachFile catches its own errors, so a failed attachment still lets the message go out
		// without it.
		if (attachmentPath != null)
		{

			attachFile(sendRequest, attachmentPath, mediaType);

		}

		// set expiry date to 12 hours
		sendRequest.setExpiry(new Date(43200000));

		// Compose the request PDU
		PduComposer composer = new PduComposer();
		composer.setRequest(sendRequest);
		composer.compose();
		byte[] pdu = composer.getBytes();

		TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String networkCountryISO = manager.getSimCountryIso();

		HttpRequest request = new HttpRequest();
		request.setUrl(mmsc);

		// add any MMS headers
		request.addHeader("X-HOUDINI-MMS", "100");
		// The SIM country decides the x-cricket-mdn form: for "us" the first character is dropped,
		// e.g. "15550100" becomes "5550100"; elsewhere the address is sent whole.
		if (networkCountryISO.equalsIgnoreCase("us"))
		{

			request.addHeader("x-cricket-mdn", recipientAddress.substring(1));

		}
		else
		{

			request.addHeader("x-cricket-mdn", recipientAddress);

		}

		// The same address is repeated under several header names; only x_mdn gets a leading '+'.
		request.addHeader("x_mdn", "+" + recipientAddress);
		request.addHeader("x-up-calling-line-id", recipientAddress);
		request.addHeader("x-mdn", recipientAddress);
		request.addHeader("X-DEVICE-MIN", recipientAddress);
		request.addHeader("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
		request.addHeader("x-wap-profile", "http://wap.samsungmobile.com/uaprof/SGH-M919.xml");
		request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; en-us; SAMSUNG SGH-M919 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/1.5 Chrome/28.0.1500.94 Mobile Safari/537.36");

		HttpResponse response = null;

		// The limit applies to the whole composed PDU, so headers, SMIL and text count as well as
		// the file.
		if (pdu.length <= maxMmsSizeBytes)
		{

			try
			{

				// A transport exception is logged and treated as a failed send.
				response = request.post(pdu, useProxy, proxyHost, proxyPort, proxyUser, proxyPassword);

			}
			catch (Exception e)
			{

				Crittercism.logHandledException(e);
				return false;

			}

			// debug headers

			Enumeration hds = response.getHeaderNames();
			while (hds.hasMoreElements())
			{

				response.getHeader((String) hds.nextElement());

			}

			// check for success
			if (response.getStatusCode() == 200)
			{

				// success
				return true;

			}
			else
			{

				// A non-200 response shows the server's status message.
				showMessage(response.getStatusMessage());
				return false;

			}
		}
		else
		{

			String base_text = appContext.getResources().getString(R.string.Message_has_over);
			// The limit is shown in KB by integer division, e.g. 1000000 bytes shows as 976KB.
			showMessage((base_text + " " + (maxMmsSizeBytes / 1024)) + "KB");
			return false;

		}
	}

	/**
	 * Adds one part for an existing file, typed by mediaType: audio and video take their MIME
	 * subtype from the file extension and the raw bytes, images are rescaled and re-encoded as
	 * JPEG, and vCard files are read raw. A missing file adds nothing, and errors show a message
	 * without stopping the send.
	 */
	private void attachFile(SendRequest sendRequest, String filename, int typeofFile)
	{

		try
		{

			if (filename != null)
			{

				File file = new File(filename);

				if (file.exists())
				{

					MmsPart imagePart = new MmsPart();
					imagePart.setContentLocation(file.getName());

					switch (typeofFile)
					{

					case 2:
					case 6:

						// E.g. "clip.amr" gives "audio/amr"; a name without an extension gives
						// "audio/".
						imagePart.setContentType("audio/" + MmsSender.getFileExtension(file.getName()));

						FileInputStream sfileInputStream = new FileInputStream(file);
						byte[] sbytes = new byte[(int) file.length()];
						int soffset = 0;
						int snumRead = 0;

						// read may return fewer bytes than asked, so the loop continues until the
						// buffer is full; a file that ends early stops it with -1 and raises the
						// IOException below.
						while (soffset < sbytes.length && (snumRead = sfileInputStream.read(sbytes, soffset, sbytes.length - soffset)) >= 0)
						{

							soffset += snumRead;

						}
						if (soffset < sbytes.length)
						{

							throw new IOException("The file was not completely read: " + file.getName());

						}
						sfileInputStream.close();

						imagePart.setData(sbytes, sbytes.length);

						break;

					case 1:

						imagePart.setContentType("video/" + MmsSender.getFileExtension(file.getName()));

						FileInputStream vfileInputStream = new FileInputStream(file);
						byte[] vbytes = new byte[(int) file.length()];
						int voffset = 0;
						int vnumRead = 0;

						while (voffset < vbytes.length && (vnumRead = vfileInputStream.read(vbytes, voffset, vbytes.length - voffset)) >= 0)
						{

							voffset += vnumRead;

						}
						if (voffset < vbytes.length)
						{

							throw new IOException("The file was not completely read: " + file.getName());

						}
						vfileInputStream.close();

						imagePart.setData(vbytes, vbytes.length);

						break;

					case 0:

						// load the image scaled and re-encode it as JPEG

						ByteArrayOutputStream jpegByteStream = new ByteArrayOutputStream();

						// this will be the new scaled image
						Uri fileUri = Uri.fromFile(file);
						// When the scaled bitmap is null, a message is shown and the part is still
						// added, without data or content type.
						Bitmap scaledImage = AppUtils.loadScaledBitmap(fileUri, filename, false);
						if (scaledImage != null)
						{

							// compress the image according to settings
							int compression = Integer.parseInt(HoudiniMmsActivity.prefs.getString("image_compression", "75"));
							scaledImage.compress(Bitmap.CompressFormat.JPEG, compression, jpegByteStream);

							byte[] jpegBuffer = jpegByteStream.toByteArray();

							// convert the file to a part
							imagePart.setData(jpegBuffer, jpegBuffer.length);
							imagePart.setContentType("image/jpeg");

						}
						else
						{

							showResourceMessage(R.string.failed_to_attach_image);

						}

						break;

					case 4:

						FileInputStream sfileInputStream1 = new FileInputStream(file);
						byte[] sbytes1 = new byte[(int) file.length()];
						int soffset1 = 0;
						int snumRead1 = 0;

						while (soffset1 < sbytes1.length && (snumRead1 = sfileInputStream1.read(sbytes1, soffset1, sbytes1.length - soffset1)) >= 0)
						{

							soffset1 += snumRead1;

						}
						if (soffset1 < sbytes1.length)
						{

							throw new IOException("The file was not completely read: " + file.getName());

						}
						sfileInputStream1.close();

						imagePart.setData(sbytes1, sbytes1.length);
						imagePart.setContentType("text/x-vcard");

						break;
					}

					sendRequest.addPart(imagePart);

				}
			}
		}
		catch (OutOfMemoryError oom)
		{

			// too memory-hungry
			showResourceMessage(R.string.An_error_occured);
			Crittercism.logHandledException(oom);

		}
		catch (Exception e)
		{

			showResourceMessage(R.string.An_error_occured);
			Crittercism.logHandledException(e);

		}
	}

	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; ".hidden" and "name." give
	 * "", and null throws IllegalArgumentException.
	 */
	private static String getFileExtension(String fname)
	{

		if (fname == null)
		{

			throw new IllegalArgumentException("file name == null");

		}
		String ext;
		int i = fname.lastIndexOf('.');

		if (i > 0 && i < fname.length() - 1)
		{

			ext = fname.substring(i + 1);

		}
		else
		{

			ext = "";

		}

		return ext;

	}
}
