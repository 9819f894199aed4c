/*
 * Runs on a worker thread either to poll a JSON messaging service for new messages (mode 0) or to
 * send one stored message (mode 1), and also offers static calls to the same service for groups,
 * last-seen text, roaming, delivery status, trial and subscription data, number validation, SIP
 * configuration and location. run holds a wake lock around dispatch, which checks the
 * accepted-EULA preference, connectivity and NativeService.password, then calls checkNewMessages
 * or sendMessage. A send goes through postMessage, then uploadAttachment when there is a file,
 * then back to sendMessage, which writes the outcome to the MessageStore row. Most calls post JSON
 * to NativeService.serviceUrl plus an endpoint name and unwrap the reply by cutting five leading
 * characters and one trailing one. Static state is shared across instances: appContext is the
 * context the latest constructor received, checkingMessages allows one poll at a time, and
 * lastRoamingDid caches a roaming result.
 */
package com.eldetor.pro.mms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;
import org.json.JSONArray;
import org.json.JSONObject;

import com.crittercism.app.Crittercism;
import com.eldetor.pro.AttachmentStore;

/*
ContactResolver: either checks for new messages or sends a single message,
plus static calls to the messaging service
*/
public final class ContactResolver implements Runnable {	
	/**
     * The MMS content provider URL.
     */
    public static final Uri MMS_URI = Uri.parse("content://mms");

    /**
     * The 'Inbox' folder of the MMS content provider.
     */
    public static final Uri INBOX_URI = Uri.withAppendedPath (MMS_URI, "inbox");

    public static final Pattern NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    /**
     * Matches a whole double-quoted string with optional whitespace around it; group 1 is the text
     * between the quotes, so the input  "Ann"  yields Ann. Embedded quotes are not allowed,
     * because the class [^"] stops at the first one.
     */
    public static final Pattern QUOTED_STRING_PATTERN = Pattern.compile("\\s*\"([^\"]*)\"\\s*");
    
    public ConnectivityManager connectivity = null;
    
    /**
     * Set only by the send constructor that takes a HoudiniMmsActivity; every other constructor
     * leaves it null.
     */
    HoudiniMmsActivity activity = null;
	/**
	 * Static, so every constructor overwrites it for all instances and for the static methods that
	 * read it, such as getLastSeen, checkRoaming, getDeliveryStatus, getTrialInfo and
	 * fetchSipConfig. Those static calls rely on some ContactResolver having been constructed
	 * first, and they see the context passed to the most recent one.
	 */
	static Context appContext = null;
    Intent intent = null;
    Handler handler = null;
    int mode = -1; //0=check for new messages, 1=send message
    public static String lastError = "";
    /**
     * MessageStore row whose status a send updates. The check constructors leave it at -1, and
     * dispatch skips its failure updates when it is -1.
     */
    long rowId = -1;
    /**
     * Client-side message id. It is sent as "internalid" with the upload and SendMessage requests,
     * passed to NativeService.enqueueWork, and used by sendMessage to poll DeliveryStatus.
     */
    String internalId = "";
    /**
     * Supplied only by the second check constructor. run uses it instead of creating a lock,
     * releases it at the end if it is still held, and then clears this field.
     */
    PowerManager.WakeLock wakeLock = null;

    //send message params

    String sourceDid, destination, subject, body, attachmentPath;
    int attachmentMode, maxImageSize;
    String tag;
    /**
     * Starts at 1. postMessage overwrites it only when the reply's transfer_type is 1 or 2, and
     * sendMessage stores it as the row status after a successful send.
     */
    private int transferType = 1;
    /**
     * Read without a lock by dispatch's early exit. It is set only inside tryStartCheck and
     * cleared only in dispatch's synchronized block, and both use the ContactResolver.class
     * monitor, so at most one poll holds the claim at a time.
     */
    public static Boolean checkingMessages = false;
    public static boolean debugMode = false;
    /**
     * Set and cleared by keepAlive around its request so that an overlapping keepAlive call
     * returns at once; no lock guards it.
     */
    public static boolean keepAliveRunning = false;

    /**
     * Send-mode constructor without a parent activity. Both numbers pass through
     * AppUtils.stripPhoneFormatting before they are stored. rowId and internalId link this send to
     * its MessageStore row and to the service's delivery tracking, and maxImageSize is fixed at
     * 640.
     */
    public ContactResolver(Context context, Handler handler, String sourceDid,
                           String destination, String subject, String body,
                           String attachmentPath, int attachmentMode, String tag, long rowId, String internalId) {
        this.appContext = context;
        this.handler = handler;
        mode = 1; //message send constructor
        this.sourceDid = AppUtils.stripPhoneFormatting(sourceDid);
        this.destination = AppUtils.stripPhoneFormatting(destination);
        this.subject = subject;
        this.body = body;
        this.attachmentPath = attachmentPath;
        this.attachmentMode = attachmentMode;
        this.maxImageSize = 640;
        this.tag = tag;
        this.rowId = rowId;
        this.internalId = internalId;
    }

    /**
     * Same as the send constructor above, except that it also records the parent activity. Static
     * state is shared, so this also replaces appContext for every other instance.
     */
    public ContactResolver(HoudiniMmsActivity parentActivity, Context context, Handler handler, String sourceDid,
                           String destination, String subject, String body,
                           String attachmentPath, int attachmentMode, String tag, long rowId, String internalId) {
        this.activity = parentActivity;
        this.appContext = context;
        this.handler = handler;
        mode = 1; //message send constructor
        this.sourceDid = AppUtils.stripPhoneFormatting(sourceDid);
        this.destination = AppUtils.stripPhoneFormatting(destination);
        this.subject = subject;
        this.body = body;
        this.attachmentPath = attachmentPath;
        this.attachmentMode = attachmentMode;
        this.maxImageSize = 640;
        this.tag = tag;
        this.rowId = rowId;
        this.internalId = internalId;
    }

    /**
     * Check-mode constructor. With no wake lock supplied, run creates and acquires its own lock
     * before polling.
     */
    public ContactResolver(Context context) {
        this.appContext = context;
        this.handler = null;
        mode = 0; //message check constructor
    }

    /**
     * Check-mode constructor for a caller that already holds a wake lock. run does not acquire
     * this lock, but it does release it when the poll ends if it is still held.
     */
    public ContactResolver(Context context, PowerManager.WakeLock wakeLock) {
        this.appContext = context;
        this.handler = null;
        this.wakeLock = wakeLock;
        mode = 0; //message check constructor
    }

    /**
     * Thread body. It takes the supplied wake lock or creates one with the given flags and tag and
     * acquires it, prepares a Looper for this thread, and runs dispatch. Exceptions from dispatch
     * are logged to Crittercism and not rethrown. The finally block releases whichever lock was
     * used, so a caller-supplied lock is released here as well.
     */
    @Override
    public final void run() {
        PowerManager.WakeLock lock = null;
        try {
			if (wakeLock != null) {
				lock = wakeLock;
			} else {
                lock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(805306369, "soapthread");
                if (lock != null) {
                    lock.acquire();
                }
			}
            try {
                // Looper.prepare throws if this thread already has a Looper. In that case the
                // catch below logs the exception and dispatch is not reached.
                Looper.prepare();
                dispatch();
            } catch (Exception ex) {
                Crittercism.logHandledException(ex);
            }
        } finally {
            if (lock != null) {
                // The isHeld guard avoids the RuntimeException that release throws for a lock that
                // is no longer held.
                if (lock.isHeld()) {
                    lock.release();
					wakeLock = null;
                }
            } 
        }
    }
    
    /**
     * Shared gate for both modes. It returns silently unless the "acceptedeula" preference is
     * "yes", and a poll also returns when one is already marked running. Offline, a send that has
     * a row is marked with status 2 and the chat view is refreshed. Online with no password, it
     * tries provisioning once, and if that still leaves no password, a send row is marked 2 and a
     * toast is shown. Even when provisioning fills the password, nothing is sent or polled in this
     * pass. With a password, mode 0 polls and mode 1 sends.
     */
    public final void dispatch() {
    	// When dispatch is reached through run, this thread already has a Looper, so the call
    	// throws and the catch only logs it. The call matters when dispatch is invoked directly on
    	// a thread that has no Looper.
    	try { Looper.prepare(); } catch (Exception ex1) { Crittercism.logHandledException(ex1); }
        String eulaAccepted = PreferenceManager.getDefaultSharedPreferences(appContext).getString("acceptedeula", "no");
        if (!eulaAccepted.equals("yes")) {
            return;
        }
        // Unsynchronized fast path. The check that actually claims the poll is tryStartCheck
        // below.
        if (mode == 0 && checkingMessages) {
            return;
        }
        if (!AppUtils.isNetworkConnected(appContext)) {
            if (rowId != -1) {
                // Status 2 is the same value sendMessage writes when postMessage reports a local
                // failure (-2).
                new MessageStore(appContext).setStatusAndTransfer(rowId, 2);
                AppUtils.refreshChatState(true);
            }
        } else {
            if (NativeService.password.length() == 0) {
                NativeService.provisionAccount(false, appContext);
                if (NativeService.password.length() == 0) {
                    if (rowId != -1) {
                        showToast("Internet problem");
                        new MessageStore(appContext).setStatusAndTransfer(rowId, 2);
                        AppUtils.refreshChatState(true);
                    }
                }
            }
            else {
                if (mode == 0) {
                    // tryStartCheck returns false when another thread claimed the flag between the
                    // fast check above and here. In that case this thread neither polls nor clears
                    // the flag.
                    if (tryStartCheck()) {
                        try {
                            // checkNewMessages returns true for any completed poll, including
                            // status 21 and an empty message list. The counter therefore counts
                            // successful polls: a poll that brings in three messages adds 1.
                            if (checkNewMessages()) {
                                //HERE WE NEED TO INCREMENT THE RECEIVED COUNTER
                                SharedPreferences prefs2 = appContext.getSharedPreferences("apprater", 0);
                                SharedPreferences.Editor editor2 = prefs2.edit();
                                long received_count = prefs2.getLong("received_count", 0);
                                received_count = received_count + 1;
                                editor2.putLong("received_count", received_count);
                                // commit writes synchronously, which is acceptable on this worker
                                // thread. The read and the write are not atomic with other writers
                                // of "received_count".
                                editor2.commit();
                            }
                        } catch (Exception ex) {
                            Crittercism.logHandledException(ex);
                        }
                        // Clears the claim under the same class monitor that the static
                        // synchronized tryStartCheck locks. The catch above ensures this line
                        // still runs after an Exception thrown by checkNewMessages.
                        synchronized (ContactResolver.class) { checkingMessages = false; }
                    }
                }
                else if (mode == 1) {
                    sendMessage();
                }
            }
        }
    }

    /**
     * Runs postMessage and turns its status into row updates. An exception from postMessage leaves
     * the status at -1. Statuses 21 and 22 return at once with no row or chat change; every other
     * status first calls NativeService.scheduleNiceMode. Status 0 stores transferType as the row
     * status and counts the send; -2 stores 2; 11 returns unchanged. Any other status waits 5 s
     * and polls DeliveryStatus: "delivered" stores 4 and "queued" stores 3 and counts the send,
     * and both return 0.
     */
    public final int sendMessage()
    {
        int messageStatus = -1;
        try {

            // postMessage catches its own Exceptions, so this handler mainly covers anything
            // thrown around the call. A status of -1 then goes down the delivery-poll branch like
            // any unexpected value.
            messageStatus = postMessage();
            
        } catch (Exception ex) {
        }
        if (messageStatus == 21 || messageStatus == 22) {
            return messageStatus;
        }
        try {
        	
        	NativeService.scheduleNiceMode();
            if (messageStatus == 0) {
                // On success the row status is the transfer type the service reported (1 or 2),
                // not a fixed value.
                new MessageStore(appContext).setStatus(rowId, transferType);
                SentCountTracker.incrementSentCount(appContext);
            } else if (messageStatus == -2) {
                new MessageStore(appContext).setStatusAndTransfer(rowId, 2);
                AppUtils.refreshChatState(true);
                return messageStatus;
            } else if (messageStatus == 11) {
                return messageStatus;
            } else {
                // This is a single poll after a fixed 5,000 ms pause on this worker thread, with
                // no retry. A status still pending after that leaves the row unchanged, and the
                // method returns the original status.
                Thread.sleep(5000);
                // getDeliveryStatus returns "" when offline or on any failure, which matches
                // neither branch below.
                String deliveryStatus = getDeliveryStatus(internalId);
                // The comparison ignores case, so "Delivered" or "QUEUED" also match.
                if (deliveryStatus.equalsIgnoreCase("delivered")) {
                    new MessageStore(appContext).setStatusAndTransfer(rowId, 4);
                    AppUtils.refreshChatState(true);
                    return 0;
                } else if (deliveryStatus.equalsIgnoreCase("queued")) {
                    new MessageStore(appContext).setStatusAndTransfer(rowId, 3);
                    SentCountTracker.incrementSentCount(appContext);
                    AppUtils.refreshChatState(true);
                    return 0;
                }
            }
        } catch (Exception ex) {
        }
        // Reached for -1, -4, -6, 2, 12 and every other status that the delivery poll did not
        // settle.
        AppUtils.refreshChatState(true);
        return messageStatus;
    }
    
    /*
     * Requests an upload URL for the attachment, PUTs the bytes there and
     * returns the attachment uid, or "" on failure.
     */
    private  String uploadAttachment(String did, String destination, String filename, String id, byte[] attachment) {
    	String uid = "";
		try {
			JSONObject jsonObject = new JSONObject();
			
			// Called for its effect on NativeService state only; the did in the request comes from
			// the caller.
			NativeService.loadRealmDn(appContext);
			
			jsonObject.put("did", did);
			jsonObject.put("secret", NativeService.password);
			jsonObject.put("destination", destination);
			jsonObject.put("filename", filename);
			jsonObject.put("internalid", id);
			
			// Each request takes a client from HttpClientFactory, and the PUT below takes a second
			// one.
			DefaultHttpClient client = HttpClientFactory.getClient();
			String url = NativeService.serviceUrl + "/GetUploadAttachmentUrl";
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.addHeader ("Accept", "application/json");
			httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			entity.setContentType ("application/json; charset=utf-8");
			httpRequest.setEntity (entity);
			HttpResponse response = null;
			try {
                // A network failure yields "", which postMessage turns into -4.
                response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			} catch (Exception ex) {
				Crittercism.logHandledException(ex);
				return "";
			}
			HttpEntity responseEntity = null;
			try {
				responseEntity = response.getEntity();
			}
			catch (Exception ex) {
				// If the response entity cannot be obtained, the message's internal id is queued
				// with NativeService.enqueueWork before giving up.
				NativeService.enqueueWork(this.internalId);
				Crittercism.logHandledException(ex);
				return "";
			}
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                // Replies are expected in a wrapper of the form {"d":...}; this check requires at
                // least five characters and a 'd' at index 2 only. A reply failing it is logged as
                // a Throwable carrying the body text and counts as failure.
                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return "";
                }

                // Cutting five leading characters and one trailing character unwraps the value.
                // For example, {"d":{"status":0,"url":"u","uid":"x"}} becomes
                // {"status":0,"url":"u","uid":"x"}, and trim removes any whitespace left at the
                // ends.
                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);
                responseText = responseText.trim();

            	JSONObject responseJson = new JSONObject(responseText);
            	// JSONObject.get throws for a missing key, so a reply without "status" reaches the
            	// outer catch and returns "".
            	Object statusObj = responseJson.get("status");
            	
            	if (statusObj != null) {
            		// Parsing the toString form accepts either a JSON number or a numeric string,
            		// so 0 and "0" both give 0.
            		int status = Integer.parseInt(statusObj.toString());
                    if (status == 0) {
                    	String uploadUrl = responseJson.getString("url");
                    	// The uid is kept before the upload runs and is reset to "" below if the
                    	// PUT fails, so the caller gets a uid only for a completed upload.
                    	uid = responseJson.getString("uid");
                    	
                        client = HttpClientFactory.getClient();
            			url = uploadUrl;
            			HttpPut httpPut = new HttpPut(url);
            			// The bytes go to the URL the service returned, with a storage-class
            			// header asking for reduced redundancy. No content type is set on this
            			// body.
            			httpPut.addHeader("x-amz-storage-class", "REDUCED_REDUNDANCY");
            			ByteArrayEntity byteArrayEntity = new ByteArrayEntity (attachment);
            			
            			httpPut.setEntity(byteArrayEntity);
            	        HttpResponse httpResponse = AppUtils.executePutAndLogTraffic(client, httpPut);
            			int statusCode = httpResponse.getStatusLine().getStatusCode();
                    	HttpEntity putResponseEntity = httpResponse.getEntity();
                      	if (putResponseEntity != null) {
                        	// The PUT reply body is read and discarded so the entity is fully
                        	// consumed before the status code decides the result.
                        	EntityUtils.toString(putResponseEntity);
                        	putResponseEntity.consumeContent();
                      	}
                      	// Only exactly 200 counts as success; 201 or 204, for example, make the
                      	// method return "", and postMessage then returns -4.
                      	if (statusCode != 200) {
                      		uid = "";
                      	}
                    }
                    else
                    {
                    	return "";
                    }
                }
            }
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
			return "";
		}
    		
		return uid;
	}
    
    /**
     * Builds the SendMessage JSON and posts it, returning a status for sendMessage. Local results:
     * -2 when the attachment exceeds 10,485,760 bytes, an image cannot be loaded, or memory runs
     * out; -4 when an upload fails, the reply framing is wrong, or building the request throws; 12
     * on a network failure or a reply that cannot be parsed; -6 when the reply entity cannot be
     * read; 2 when the reply has no body. Otherwise the service's own status is returned.
     */
    private int postMessage() {
    	JSONObject jsonObject = null;
        int status = 0;
        try {
            jsonObject = new JSONObject();
            // The did from loadRealmDn is used both as the sender of the message and as the did
            // for attachment uploads.
            String senderDid = NativeService.loadRealmDn(appContext);
            String test = this.body;
            jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);
            // Every "+" is removed, so +441234 is sent as 441234. The stored destination field
            // itself keeps its "+".
            jsonObject.put("destination", destination.replace("+", ""));
            jsonObject.put("subject", subject);
            jsonObject.put("message", this.body);
            // A null or empty path means a text-only message, in which case attachment and
            // filename are sent as empty strings.
            if (this.attachmentPath != null && this.attachmentPath.length() > 0) {
            	File file = new File (this.attachmentPath);
                // Mode 0 re-encodes the file as a scaled JPEG; any other mode uploads the file's
                // bytes as read.
                if (this.attachmentMode == 0) {
                    //if it's an image and we're in image mode, then make it smaller so it can send
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Bitmap bitmap = null;
                        Uri attachmentUri = Uri.fromFile(file);
                        bitmap = AppUtils.loadScaledBitmap(attachmentUri, this.attachmentPath, false);
                        if (bitmap != null) {
                            // JPEG quality 90. The size limit below applies to these encoded
                            // bytes, not to the original file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                            byte[] bytearray = baos.toByteArray();
                            // 10 MB limit
                            if (bytearray.length <= 10485760) {
                                String attachmentName = file.getName();
                                jsonObject.put("filename", attachmentName);
                                // The upload happens before SendMessage, and the message refers to
                                // it only through the "msg_attachment_uid:" plus uid string.
                                String uid = uploadAttachment(senderDid, destination.replace("+", ""), attachmentName, internalId, bytearray);
                                if (uid.length() == 0) {
                                    return -4;
                                }
                                String attachment = "msg_attachment_uid:" + uid;
                                jsonObject.put("attachment", attachment);
                            } else {
                                showToastResource(appContext, R.string.too_large_attachment, Toast.LENGTH_LONG);
                                return -2;
                            }
                        } else {
                            showToastResource(appContext, R.string.failed_to_attach_image, Toast.LENGTH_LONG);
                            return -2;
                        }
                    } catch (java.lang.OutOfMemoryError exption) {
                        showToastResource(appContext, R.string.too_large_attachment, Toast.LENGTH_SHORT);
                        return -2;
                    }
                } else {
                    try {
                        // The buffer is sized from File.length cast to int. A missing file reports
                        // length 0, which gives an empty array that still passes the size check.
                        byte[] bytes = new byte[(int) file.length()];
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream (file);
                            // Read errors are logged and not rethrown, so the flow continues to
                            // the size check with the array as it stands.
                            fileInputStream.read(bytes);
                        } catch (Exception ex) {
                            Crittercism.logHandledException(ex);
                        } finally {
                            if (fileInputStream != null) {
                                try { fileInputStream.close(); } catch (IOException closeEx) { }
                            }
                        }
                        // 10 MB limit
                        if (bytes.length <= 10485760) {
                            String attachmentName = file.getName();
                            jsonObject.put("filename", attachmentName);
							String uid = uploadAttachment(senderDid, destination.replace("+", ""), attachmentName, internalId, bytes);
							if (uid.length() == 0) {
								return -4;
							}
							String attachment = "msg_attachment_uid:" + uid;
							jsonObject.put("attachment", attachment);
                        } else {
                            showToastResource(appContext, R.string.too_large_attachment, Toast.LENGTH_LONG);
                            return -2;
                        }
                    } catch (java.lang.OutOfMemoryError exception) {
                        showToastResource(appContext, R.string.too_large_attachment, Toast.LENGTH_SHORT);
                        return -2;
                    }
                }
            } else {
                jsonObject.put("attachment", "");
                jsonObject.put("filename", "");
            }
            // Only when the service is enabled are internalid and fromName added to the request.
            if (NativeService.serviceEnabled) {
            	jsonObject.put("internalid", internalId);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // fromName falls back in order: the "username" preference, then the UserProfile
                // display name, then NativeService.realmDn.
                String fromName = prefs.getString("username", "");
                if (fromName.length() == 0) {
                    // This branch requires appContext to be an Activity, because UserProfile takes
                    // one; otherwise the cast throws and the outer catch returns -4.
                    UserProfile up = new UserProfile((Activity)appContext);
                    if (up.displayName != null && up.displayName.length() != 0) {
                        fromName = up.displayName;
                        jsonObject.put("fromName", fromName);
                    }
                    else {
                        fromName = NativeService.realmDn;
                        jsonObject.put("fromName", fromName);
                    }
                } else {
                    jsonObject.put("fromName", fromName);
                }
            }
            try {
                DefaultHttpClient client = HttpClientFactory.getClient();
                String url = NativeService.serviceUrl + "/SendMessage";
                HttpPost httpRequest = new HttpPost(url);
                httpRequest.addHeader ("Accept", "application/json");
                httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                entity.setContentType ("application/json; charset=utf-8");
                httpRequest.setEntity (entity);
                HttpResponse response = null;
                try {
                    // A failed POST, for example no route or a timeout, returns 12.
                    response = AppUtils.executePostAndLogTraffic(client, httpRequest);
                } catch (Exception ex) {
                    Crittercism.logHandledException(ex);
                    return 12;
                }
                HttpEntity responseEntity = null;
                try {
                    responseEntity = response.getEntity();
                }
                catch (Exception ex) {
                    NativeService.enqueueWork(this.internalId);
                    Crittercism.logHandledException(ex);
                    return -6;
                }

                if (responseEntity != null) {
                    String responseText = EntityUtils.toString(responseEntity);
                    responseEntity.consumeContent();

                    // Same wrapper check as in uploadAttachment; a reply that fails it returns -4.
                    if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                        Crittercism.logHandledException(new Throwable(responseText));
                        return -4;
                    }

                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                    responseText = responseText.trim();

                    final JSONObject responseJson = new JSONObject(responseText);
                    final Object statusObj = responseJson.get("status");

                    // Both transfer_type and status must be present: get throws for a missing key,
                    // and the catch below turns that into 12 even when the send itself succeeded.
                    final Object transferTypeObj = responseJson.get("transfer_type");
                    int transfer_type = -1;
                    if (transferTypeObj != null) {
                        transfer_type = Integer.parseInt(transferTypeObj.toString());
                        // Values other than 1 or 2 leave the field at its previous value.
                        if (transfer_type == 1) {
                            this.transferType = 1;
                        }
                        else if (transfer_type == 2) {
                            this.transferType = 2;
                        }
                    }
                    if (statusObj != null) {
                        status = Integer.parseInt(statusObj.toString());
                        if (status == 0) {
                            // On status 0 the internal id is queued with
                            // NativeService.enqueueWork, the same call used when a reply cannot be
                            // read.
                            NativeService.enqueueWork(this.internalId);
                        }
                        return status;
                    }

                }
                // Reached only when the reply has no entity.
                return 2;
            } catch (java.lang.OutOfMemoryError exption) {
                showToastResource(appContext, R.string.too_large_attachment, Toast.LENGTH_LONG);
                return -2;
            } catch (Exception ex) {
                ex.printStackTrace();
                Crittercism.logHandledException(ex);
                status = 12;
            }
        } catch (Exception ex) {
            NativeService.enqueueWork(this.internalId);
            ex.getMessage();
            AppUtils.releaseMediaResources();
            Crittercism.logHandledException(ex);
            status = -4;
        }
        return status;
    }

    /**
     * Measures wall-clock milliseconds around androidhttp.a(url, envelope), builds a latency
     * string, then calls AppUtils.releaseSipResources. IOException and XmlPullParserException from
     * the call propagate to the caller, and in that case the release call is skipped.
     */
    public static void invokeSslSoap(String url, org.a.b.e androidhttp, org.a.a.j envelope) throws IOException, XmlPullParserException
    {
    	long start = Calendar.getInstance().getTime().getTime();
        
    	androidhttp.a(url, envelope);
        
        
        long end = Calendar.getInstance().getTime().getTime();
        long diff = end - start;
        
        String latencyMessage = "Ksoap SSL call latency: " + Long.toString(diff) + " ms - " + url;
        AppUtils.releaseSipResources();
    }
    
    public static void invokeSoap(String url, org.a.b.a_2 androidhttp, org.a.a.j envelope) throws IOException, XmlPullParserException
    {
    	long start = Calendar.getInstance().getTime().getTime();
    	// This sets the JVM-wide http.keepAlive property, which affects every later
    	// HttpURLConnection in the process, and it stays set after the method returns.
    	System.setProperty( "http.keepAlive", "false" );
    	androidhttp.a(url, envelope);
        
        
        long end = Calendar.getInstance().getTime().getTime();
        long diff = end - start;
        
        String latencyMessage = "Ksoap call latency: " + Long.toString(diff) + " ms - " + url;
        AppUtils.releaseSipResources();
    }
    
    
    /**
     * Pings the KeepAlive endpoint with did, secret and an inApp flag. Overlapping calls return
     * early through keepAliveRunning, which the finally block clears. Before the ping it
     * provisions the account when no password is stored, and provisions again whenever
     * checkRoaming reports false. The reply body is read and discarded, and every exception is
     * swallowed.
     */
    public static void keepAlive(Context context) 
    {
    	AppUtils.releaseStorageResources();
    	if (keepAliveRunning) {
    		AppUtils.releaseMediaResources();
    		return;
    	}
    	keepAliveRunning = true;
    	String senderDid = null;
    	// A null password is checked before its length, so a missing value also leads to
    	// provisioning.
    	if (NativeService.password == null || NativeService.password.length() == 0) {
            AppUtils.releaseMediaResources();
			NativeService.provisionAccount(true, context);
		}
    	try { 
	    	senderDid = NativeService.loadRealmDn(context);
	    	// checkRoaming returns false without any request when sendMethod is 0 or the device is
	    	// offline, so in those cases this provisions on every keepAlive call.
	    	Boolean isRoaming = checkRoaming(senderDid);
	    	if (!isRoaming) { //try to re-provision
	    		NativeService.provisionAccount(true, context);
	    	}
	    	
	    	JSONObject jsonObject = new JSONObject();
	        jsonObject.put("did", senderDid);
	        jsonObject.put("secret", NativeService.password);
	        // inApp is true while NativeService.getUserCount() is above 0.
	        if (NativeService.getUserCount() > 0) {
		        jsonObject.put("inApp", true);
	        }
	        else {
	        	jsonObject.put("inApp", false);
	        }
	        DefaultHttpClient client = HttpClientFactory.getClient();
	        String url = NativeService.serviceUrl + "/KeepAlive";
	        HttpPost httpRequest = new HttpPost(url);
	        httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();
            }
            AppUtils.releaseStorageResources();
    	} 
    	catch (Exception ex) {
            try {
				ex.printStackTrace();
	    		ex.getMessage();
	    		AppUtils.releaseMediaResources();
            } catch (Exception inner) { inner.getMessage(); AppUtils.releaseMediaResources(); }
    	}
    	finally {
    		keepAliveRunning = false;
            AppUtils.releaseStorageResources();
    	}
    }
    
    /**
     * Asks RemoveMeFromGroup to drop NativeService.realmDn from the group; no secret is sent. True
     * only means the request completed, because the reply content is not examined. On any
     * exception the error is passed to ExceptionReportRunnable on the UI thread when an activity
     * instance exists, and the method returns false.
     */
    public static boolean leaveGroup(String groupUid)
    {
    	String methodName = "RemoveMeFromGroup";
    	String url = NativeService.serverBaseUrl + methodName;
    	String serverUrl = NativeService.serverUrl;
    	String namespace = NativeService.serverBaseUrl + "houdini.asmx";
    	try
    	{
    		JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupUID", groupUid);
            jsonObject.put("did", NativeService.realmDn);
            
        	DefaultHttpClient client = HttpClientFactory.getClient();
            String urlString2 = NativeService.serviceUrl + "/RemoveMeFromGroup";
        	HttpPost httpRequest = new HttpPost(urlString2);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();
            }
    	}
    	catch (Exception exception)
    	{
            try {
                if (HoudiniMmsActivity.instance != null) {
                    HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(exception));
                }
            } catch (Exception inner) { Crittercism.logHandledException(inner); }
    		return false;
    	}
        
        return true;
    }
    
    /**
     * Returns a Vector of ContentValues with "did", "fromname" and "isadmin" for each member. It
     * returns an empty list when offline, when the reply has no body, or when the wrapper check
     * fails, and null when any exception occurs, so callers must handle both an empty list and
     * null.
     */
    public static List getGroupMembers(String groupUid, Context ctx) {
        String methodName = "GetGroupMembers";
        String url = NativeService.serverBaseUrl + methodName;
        String serverUrl = NativeService.serverUrl;
        String namespace = NativeService.serverBaseUrl + "houdini.asmx";
        
        List pages = new Vector();
        if (!NativeService.isNetworkAvailable(ctx)) {
        	return pages;
        }
        try
        {
        	JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupUID", groupUid);
        	DefaultHttpClient client = HttpClientFactory.getClient();
        	String urlString2 = NativeService.serviceUrl + "/GetGroupMembers";
        	HttpPost httpRequest = new HttpPost(urlString2);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return pages;
                }

                // Same five-leading-and-one-trailing cut as elsewhere, without the trim the send
                // path uses.
                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                final JSONObject responseJson = new JSONObject(responseText);

                // getJSONArray throws when "members" is absent or not an array, which leads to the
                // null return.
                final JSONArray resultsObj = responseJson.getJSONArray("members");
                for (int i = 0, j = resultsObj.length(); i < j; i++) {
                    final JSONObject memberObj = resultsObj.getJSONObject(i);
                    ContentValues page = new ContentValues();
                    final String did = memberObj.getString("did");
                    final String fromname = memberObj.getString("fromname");

                    // The admin flag is stored as text taken from getString, and is not converted
                    // to a boolean.
                    final String isadmin = memberObj.getString("isAdmin");

                    page.put("did", did);
                    page.put("fromname", fromname);
                    page.put("isadmin", isadmin);
                    pages.add(page);
                }

            }
        	
            return pages;
        } catch (Exception exception) {
            try {
                if (HoudiniMmsActivity.instance != null) {
                    HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(exception));
                }
            } catch (Exception inner) { Crittercism.logHandledException(inner); }
            return null;
        }
    }
    
    /**
     * Sends the member list as "lstMemberDids" to SetGroupMembers. The result comes from
     * Boolean.valueOf on the unwrapped reply, which is true only for "true" in any letter case:
     * {"d":true} gives true, while {"d":1} gives false. The inner catch reports errors on the UI
     * thread, and the outer catch logs anything thrown while reporting.
     */
    private static boolean setGroupMembers(String groupUid, List members) {
        boolean success = false;
    	try {
	    	try {
	    		
	    		JSONObject jsonObject = new JSONObject();
	            
	    		// The JSONArray collection constructor wraps each element of the list in order.
	    		JSONArray jsonArray = new JSONArray(members);
	            jsonObject.put("groupUID", groupUid);
	            jsonObject.put("lstMemberDids", jsonArray);
	        	DefaultHttpClient client = HttpClientFactory.getClient();
	        	String urlString2 = NativeService.serviceUrl + "/SetGroupMembers";
	        	HttpPost httpRequest = new HttpPost(urlString2);
	            httpRequest.addHeader ("Accept", "application/json");
		        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
		        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		        entity.setContentType ("application/json; charset=utf-8");
		        httpRequest.setEntity (entity);
		        
				HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
				HttpEntity responseEntity = response.getEntity();
				
	            if (responseEntity != null) {
                    String responseText = EntityUtils.toString(responseEntity);
                    responseEntity.consumeContent();

                    if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                        Crittercism.logHandledException(new Throwable(responseText));
                        return success;
                    }

                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                    success = Boolean.valueOf(responseText);

	            }
	        	
	    	}
            catch (Exception ex) {
            	if (HoudiniMmsActivity.instance != null) {
                	HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(ex));
                }
            }
        } catch (Exception exception) {
            Crittercism.logHandledException(exception);
        }
		return success;
	}

    
    /**
     * Returns true only when the unwrapped reply equals "true", ignoring case. A missing entity or
     * a failed wrapper check gives false. Exceptions go out through rethrowUnchecked, so callers
     * receive the original checked exception even though this method declares none.
     */
    public static boolean isGroupMember(String groupUid, String did)
    {
    	try
    	{
    		JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupUID", groupUid);
            jsonObject.put("did", did);
        	DefaultHttpClient client = HttpClientFactory.getClient();
        	String urlString2 = NativeService.serviceUrl + "/IsGroupMember";
        	HttpPost httpRequest = new HttpPost(urlString2);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			boolean boolValue = false;
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
                responseEntity.consumeContent();
            	
                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return boolValue;
                }
                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);
                boolValue = false;
                if (responseText.equalsIgnoreCase("true")) {
                	boolValue = true;
                }
            }
	    	
            return boolValue;
    	}
        catch (Exception exception) {
    		// rethrowUnchecked never returns; the throw keyword only satisfies the compiler's
    		// check that this path ends.
    		throw ContactResolver.<RuntimeException>rethrowUnchecked(exception);
    	}
    }
    
    /**
     * Creates the group through CreateGroup with did, uid, name and os "android", then, once a
     * well-framed reply arrives, sends the members through setGroupMembers. The result is that
     * second call's result; the CreateGroup reply beyond its framing is not examined, and the
     * member list is not part of the first request.
     */
    public static boolean createGroup(String groupUid, String did, String groupName, List members) {
        String methodName = "CreateGroup";
        String url = NativeService.serverBaseUrl + methodName;
        String serverUrl = NativeService.serverUrl;
        String namespace = NativeService.serverBaseUrl + "houdini.asmx";

        boolean success = false;
    	try {
	    	try {
	    		
	    		JSONObject jsonObject = new JSONObject();
	            
	            jsonObject.put("did", did);
	            jsonObject.put("uid", groupUid);
				jsonObject.put("name", groupName);
	            jsonObject.put("os", "android");
	        	DefaultHttpClient client = HttpClientFactory.getClient();
	        	String urlString2 = NativeService.serviceUrl + "/CreateGroup";
	        	HttpPost httpRequest = new HttpPost(urlString2);
	            httpRequest.addHeader ("Accept", "application/json");
		        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
		        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		        entity.setContentType ("application/json; charset=utf-8");
		        httpRequest.setEntity (entity);
		        
				HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
				HttpEntity responseEntity = response.getEntity();
				
	            if (responseEntity != null) {
                    String responseText = EntityUtils.toString(responseEntity);
                    responseEntity.consumeContent();

                    if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                        Crittercism.logHandledException(new Throwable(responseText));
                        return success;
                    }

                    // The unwrapped text is computed but not used; only passing the wrapper check
                    // matters here.
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                    success = setGroupMembers(groupUid, members);

	            }

	    	}
            catch (Exception ex) {
            	if (HoudiniMmsActivity.instance != null) {
                	HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(ex));
                }
            }
        }
        catch (Exception exception) {
            Crittercism.logHandledException(exception);
        }
		return success;
	}
    
    
    /**
     * Returns a display string for a contact's last activity and, as a side effect, writes
     * activity.typingSeconds. Offline it returns "No internet" when sendMethod is 2 and "-1"
     * otherwise. The unwrapped reply is an integer number of seconds: -1 gives "", -2 gives the
     * not-a-member text with an invite hint, and other values are shown in the largest fitting
     * unit. A reply with no body or any exception gives "-1", and a framing failure gives a fixed
     * maintenance message.
     */
    public static String getLastSeen(String destination, HoudiniMmsActivity activity) 
    {
        String retValString = "";
        activity.typingSeconds = 0;
    	// validate destination
    	if (destination == null || destination.length() == 0) { return ""; }
    	// Every "+" is removed before the lookup. Connectivity and the string resources both come
    	// from the static appContext, not from the activity argument.
    	destination = destination.replace("+", "");
    	
    	if (!AppUtils.isNetworkConnected(appContext)) {
    		if (NativeService.sendMethod == 2) {
    			retValString = "No internet";
    		}
    		else { retValString = "-1"; }
    		return retValString;
    	}
    	AppUtils.releaseMediaResources();
    	try { 
	    	JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", destination);
            

            //Set connection parameters
            BasicHttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, 3000);
            HttpConnectionParams.setSoTimeout(my_httpParams, 5000);
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            httpclient.setParams(my_httpParams);
	        
            HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/GetLastSeen");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return "Server Maintenance in Progress";
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);
            	// A reply that is not a plain integer throws here and ends in the "-1" result.
            	int status = Integer.parseInt(responseText.toString());

            	if (status == -1) { retValString = ""; }
            	else if (status == -2) {
                    String notInChatMember = appContext.getResources().getString(R.string.not_inchat_member);
                    String clickToInvite = appContext.getResources().getString(R.string.click_to_invite);
                    retValString = notInChatMember + " " + clickToInvite;
            	}
            	else { 
            		String last_seen = appContext.getResources().getString(R.string.last_seen);
            		String prefix = last_seen + " ";
    	            // typingSeconds holds the hours, truncated: 90,000 s gives 25. It stays at the 0 set at the top
    	            // for statuses -1 and -2, for failures, and when offline.
    	            activity.typingSeconds = (int)(status / 3600.0);
            		// The units are 30-day months (2,592,000 s), weeks (604,800 s), days (86,400
            		// s) and hours (3,600 s), tried from largest down. For example, 90,000 s is
            		// below a month and a week but is 1.04 days, so it rounds to "1" followed by
            		// the days string.
            		if ((status / 2592000.0) >= 1.0) {
                        // Rounded to the nearest whole unit: 4,000,000 s is 1.54 months, which
                        // shows as 2.
                        int months = (int)(Math.round((status / 2592000.0)));
                        String monthsString = appContext.getResources().getString(R.string.months);
            			retValString = prefix + String.valueOf(months) + " " + monthsString;
            		}
            		else if ((status / 604800.0) >= 1.0) {
                        int weeks = (int)Math.round((status / 604800.0));
                        String weeksString = appContext.getResources().getString(R.string.weeks);
            			retValString = prefix + String.valueOf(weeks) + " " + weeksString;
                    }
                    else if ((status / 86400.0) >= 1.0) {
                        int days = (int)(Math.round((status / 86400.0)));
                        String daysString = appContext.getResources().getString(R.string.days);
            			retValString = prefix + String.valueOf(days) + " " + daysString;
                    }
                    else if ((status / 3600.0) >= 1.0) {
                        int hours = (int)(Math.round((status / 3600.0)));
                        String hoursString = appContext.getResources().getString(R.string.hours);
            			retValString = prefix + String.valueOf(hours) + " " + hoursString;
                	}
                    else if (status >= 60) {
                        Math.round((status / 60.0));
                        String minutesString = appContext.getResources().getString(R.string.minutes);
            			// The displayed minutes use integer division and so truncate: 150 s shows
            			// 2 and 119 s shows 1.
            			retValString = prefix + String.valueOf(status / 60) + " " + minutesString;
                    }
                    else {
                        // Values under 60 show the in-chat text, and so do negative values other
                        // than -1 and -2.
                        String in_chat = appContext.getResources().getString(R.string.in_chat);
                    	retValString = in_chat;
                    }
            	}
            }
            else { retValString = "-1"; }
    	}
    	catch (Exception exception)
    	{
            try {
                if (HoudiniMmsActivity.instance != null) {
                    HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(exception));
                }
            } catch (Exception inner) { Crittercism.logHandledException(inner); }
	    	retValString = "-1";
    	}
    	return retValString;
    }
    
    /**
     * Holds the last did that RoamingStatus reported as roaming. It is assigned only on such a
     * result and is otherwise only replaced by a later roaming did.
     */
    private static String lastRoamingDid = "";

    /**
     * Reports whether a did is roaming according to RoamingStatus, where status 10 means roaming.
     * It returns false without a request when sendMethod is 0 or the device is offline. A did
     * equal to the cached one returns true at once, and any exception during the request also
     * returns true. The did argument must not be null.
     */
    public static Boolean checkRoaming(String did)
    {
    	// "+" is stripped before the cache comparison, so +441234 and 441234 hit the same cache
    	// entry.
    	did = did.replace("+", "");
    	if (NativeService.sendMethod == 0) {
    		return false;
    	}
    	else if (!AppUtils.isNetworkConnected(appContext)) {
    		return false;
    	}
    	else if (lastRoamingDid.equalsIgnoreCase(did)) {
    		return true;
    	}
    	
    	try
    	{
    		JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
	        
            HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/RoamingStatus");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return false;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                int statusInt = responseObject.getInt("status");
            
                // Any status other than 10, including a reply that parses but has no usable body,
                // falls through to false.
                if (statusInt == 10) {
                    lastRoamingDid = did;
                    return true;
                }
            } 
    	}
    	catch (Exception ex) {
            try {
	            if (HoudiniMmsActivity.instance != null) {
	                HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(ex));
	            }
            } catch (Exception inner) { Crittercism.logHandledException(inner); } 
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Posts only the internal id to DeliveryStatus, with no did or secret. It returns the reply's
     * "status" string, or "" when offline, when there is no entity, on a framing failure, or on
     * any exception, which is also reported on the UI thread.
     */
    public static String getDeliveryStatus(String internalId) {
        String deliveryStatus = "";
        if (!AppUtils.isNetworkConnected(appContext)) {
            return "";
        }
    	try {
    		
    		JSONObject jsonObject = new JSONObject();
            jsonObject.put("internalid", internalId);
        	DefaultHttpClient client = HttpClientFactory.getClient();
        	String urlString = NativeService.serviceUrl + "/DeliveryStatus";
        	HttpPost httpRequest = new HttpPost(urlString);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return "";
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                final JSONObject responseJson = new JSONObject(responseText);

                deliveryStatus = responseJson.getString("status");
            }
    	} 
    	catch (Exception ex) {
            try {
                if (HoudiniMmsActivity.instance != null) {
                    HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(ex));
                }
            } catch (Exception inner) { Crittercism.logHandledException(inner); }
    		deliveryStatus = "";
    	}
    	return deliveryStatus;
    }
    
    /**
     * Fetches GetTrial counters into SmsCounters: firstCount from "availablebytes", secondCount
     * from "lastchargebytes", and date as "enddate_diff" days added to a fixed base date. It
     * returns null when no password can be provisioned, when there is no did, on a framing
     * failure, on a non-zero status, or on any exception, including a missing key.
     */
    public static SmsCounters getTrialInfo() {
        SmsCounters result = null;
        try {
            // A missing password triggers one provisioning attempt with the static appContext; if
            // that still leaves no password, the method gives up.
            if (NativeService.password.length() == 0) {
                NativeService.provisionAccount(false, appContext);
                if (NativeService.password.length() == 0) {
                    return result;
                }
            }
            JSONObject jsonObject = new JSONObject();
            String did = NativeService.loadRealmDn(appContext);
            if (did == null || did.length() == 0) { return result; }
            jsonObject.put("did", did);
            jsonObject.put("secret", NativeService.password);

            String authHeader = "MDN: " + did;
            AppUtils.releaseSipResources();
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            String url = NativeService.serviceUrl + "/GetTrial";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return result;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                int status = responseObject.getInt("status");
                if (status != 0) {
                    String cliMsg = "Status=" + status + ". Can't getTrial. MDN: " + did;
                    AppUtils.releaseSipResources();
                } else {
                    SmsCounters counter = new SmsCounters();
                    counter.firstCount = responseObject.getInt("availablebytes");
                    counter.secondCount = responseObject.getInt("lastchargebytes");
                    int enddate_diff = responseObject.getInt("enddate_diff");
                    Date date = new Date(1974, 8, 10);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    //HERE WE HAVE TO ADD enddate_diff to our date
                    cal.add(Calendar.DATE, enddate_diff);
                    // Calendar.add with DATE moves by whole days and rolls month and year
                    // boundaries, so a negative enddate_diff moves the date earlier. The result is
                    // wrapped again as java.sql.Date for SmsCounters.date.
                    date = new Date(cal.getTimeInMillis());
                    counter.date = date;
                    result = counter;
                }
            }
        } catch (Exception exception) {
            Crittercism.logHandledException(exception);
        }
        return result;
    }
    
    /**
     * Returns a ContentValues with "lifetimeproductid", "monthlysubscriptionid" and
     * "yearlysubscriptionid" when GetSubscriptionProductID answers with status 0. Provisioning
     * failure, a missing did, a framing failure, a non-zero status or any exception all give null,
     * and all three keys are required.
     */
    public static ContentValues getSubscriptionProductIds() {
        ContentValues result = null;
        ContentValues vals = new ContentValues();
        try {
            if (NativeService.password.length() == 0) {
                NativeService.provisionAccount(false, appContext);
                if (NativeService.password.length() == 0) {
                    return result;
                }
            }
            JSONObject jsonObject = new JSONObject();
            String did = NativeService.loadRealmDn(appContext);
            if (did == null || did.length() == 0) { return result; }
            jsonObject.put("did", did);
            jsonObject.put("secret", NativeService.password);

            String authHeader = "MDN: " + did;
            AppUtils.releaseSipResources();
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            String url = NativeService.serviceUrl + "/GetSubscriptionProductID";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return result;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                int status = responseObject.getInt("status");
                if (status != 0) {
                    String cliMsg = "Status=" + status + ". Can't getSubscriptionProductIds. MDN: " + did;
                    AppUtils.releaseSipResources();
                } else {
                    vals.put("lifetimeproductid", responseObject.getString("lifetimeproductid"));
                    vals.put("monthlysubscriptionid", responseObject.getString("monthlysubscriptionid"));
                    vals.put("yearlysubscriptionid", responseObject.getString("yearlysubscriptionid"));
                    result = vals;
                }
            }
        } catch (Exception exception) {
            Crittercism.logHandledException(exception);
        }
        return result;
    }
    
    /**
     * Limited to one request per 60 s through NativeService.lastSyncTime, returning the cached
     * NativeService.lastCode inside that window. For example, with lastSyncTime at 1,000 s, a call
     * at 1,059 s returns the cached code and a call at 1,060 s makes a request. The timestamp is
     * updated before the request, so a failed call still opens a new window. It returns -1 on
     * provisioning failure, a missing did, a framing failure or any exception, and otherwise the
     * service status, which is also cached.
     */
    public static int hasActiveSubscription(Context ctx) {
        int result = -1;
        
        //Limit the number of these calls to 1 per minute please
        final long unixTime = Calendar.getInstance().getTime().getTime()/1000;
        if ((unixTime - NativeService.lastSyncTime) < 60L) {
            return NativeService.lastCode;
        } else {
            NativeService.lastSyncTime = unixTime;
        }
        try {
            if (NativeService.password.length() == 0) {
                // Provisioning uses the static appContext, while the did lookup below uses the ctx
                // argument.
                NativeService.provisionAccount(false, appContext);
                if (NativeService.password.length() == 0) {
                    return result;
                }
            }
            JSONObject jsonObject = new JSONObject();
            String did = NativeService.loadRealmDn(ctx);
            if (did == null || did.length() == 0) { return result; }
            jsonObject.put("did", did);
            jsonObject.put("secret", NativeService.password);

            String authHeader = "MDN: " + did;
            AppUtils.releaseSipResources();
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            String url = NativeService.serviceUrl + "/HasActiveSubscription";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return result;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                int status = responseObject.getInt("status");
                result = status;
                NativeService.lastCode = result;
                if (status != 0) {
                    String cliMsg = "Status=" + status + ". MDN: " + did;
                    AppUtils.releaseSipResources();
                }
            }
        } catch (Exception exception) {
            Crittercism.logHandledException(exception);
        }
        return result;
    }

    /*
     * Fetches queued messages from the service, stores them, starts attachment downloads,
     * acknowledges each one and shows notifications. Unexpected failures are reported and rethrown.
     */
    private Boolean checkNewMessages() {
        try {
            JSONObject jsonObject = new JSONObject();
            String senderDid = NativeService.loadRealmDn(appContext);
    		// Without a stored did the poll stops with a toast and returns false, so dispatch does
    		// not count it.
    		if (senderDid == null || senderDid.length() == 0) {
    			showToast("Please specify MDN in settings.");
    			return false;
    		}
            jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);

            String authHeader = "MDN: " + senderDid;
            AppUtils.releaseSipResources();
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            String url = NativeService.serviceUrl + "/CheckMessage";
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            boolean playInChatTone = false;

            if (responseEntity == null) {
                return false;
            }
            String responseText = EntityUtils.toString(responseEntity);
            responseEntity.consumeContent();

            if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                Crittercism.logHandledException(new Throwable(responseText));
                return false;
            }

            responseText = responseText.substring(5);
            responseText = responseText.substring(0, responseText.length() - 1);

            JSONObject responseObject = new JSONObject(responseText);
            int status = responseObject.getInt("status");
            // "messages" is read before the status is checked, so even a status 1 or 21 reply must
            // carry the array; otherwise the exception path at the end runs and the exception is
            // rethrown.
            JSONArray messages = responseObject.getJSONArray("messages");
            // Status 1 ends the poll as a failure. Status 21 ends it as a success without
            // processing any messages, so dispatch still counts it.
            if (status == 1) {
                // error
                String errMsg = "Status=1. Can't check for new MMS. MDN: " + senderDid;
                AppUtils.releaseSipResources();
                return false;
            } else if (status == 21) {
                return true;
            }
            
            // Keyed by the normalized sender number. Each entry holds the sender's message count,
            // latest body, name and group flag, which the notifications after the loop use.
            HashMap<String, ContentValues> possibleAlerts = new HashMap<String, ContentValues>();

            // Captured once, so every message in this poll is dated relative to the same moment.
            final long receivedTime = System.currentTimeMillis();
            
            for (int i = 0, j = messages.length(); i < j; i++) {
                // Shadows the field of the same name. It stays -1 unless insertMessage runs, and
                // -1 suppresses the alert for this message.
                long rowId = -1;
                JSONObject messageJsonObject = null;

                String uid = "";
                String from = "";
                String subject = "";
                String msgDate = "";
                double msgDateDiff = 0;
                String body = "";
                String attachment = "";
                String filename = "";
                String mime = "";
                String attachmentUrl = "";

                String fromName = "";
                String senderFrom = "";
                String senderFromName = "";

                // Shadows the transferType field and defaults to 1 when the message carries no
                // "transferType".
                int transferType = 1;

                Boolean isGroup = false;

                messageJsonObject = messages.getJSONObject(i);

                // "uid" is required. A missing uid throws out of the loop to the outer catch,
                // after the earlier messages in this poll have already been stored and
                // acknowledged.
                uid = messageJsonObject.getString("uid");

                try {
                    msgDate = messageJsonObject.getString("date");
                } catch (Exception dateException) { /*fuhgeddaboutit*/ }
				try {
					// A missing or non-numeric "dateDiffMs" leaves 0, which dates the message at
					// receivedTime plus 2,000 ms.
					msgDateDiff = Double.parseDouble(messageJsonObject.getString("dateDiffMs"));
				} catch (Exception diffException) {
					diffException.getMessage();
				}

                try {
                    // Spaces and dashes are removed after trimming, so  555-12 34  becomes
                    // 5551234.
                    from = messageJsonObject.getString("from");
                    from = from.trim();
                    from = from.replace(" ", "");
                    from = from.replace("-", "");
                } catch (Exception fromException) { /*fuhgeddaboutit*/ }

                try {
                    subject = messageJsonObject.getString("subject");
                } catch (Exception subjectException) { /*fuhgeddaboutit*/ }

                try {
                    if (!messageJsonObject.isNull("attachmentUrl")) {
                        attachmentUrl = messageJsonObject.getString("attachmentUrl");
                    }
                } catch (Exception attachmentUrlException) { /*fuhgeddaboutit*/ }
                
                try {
                	// Only a parsed value of 1 marks a group message; a missing or different value
                	// leaves false.
                	int isgroup = Integer.parseInt(messageJsonObject.getString("isgroup"));
                	if (isgroup == 1) { isGroup = true; } 
                	else { isGroup = false; }
                } catch (Exception attachmentException) { /*fuhgeddaboutit*/ }
                
            	try {
                    fromName = messageJsonObject.getString("fromName");
                } catch (Exception attachmentException) { /*fuhgeddaboutit*/ }
            	try {
                    senderFromName = messageJsonObject.getString("senderFromName");
                } catch (Exception attachmentException) { /*fuhgeddaboutit*/ }
            	try {
                    senderFrom = messageJsonObject.getString("senderFrom");
                } catch (Exception attachmentException) { /*fuhgeddaboutit*/ }

                try {
                    // A missing "message" key is swallowed by the catch below, leaving an empty
                    // body, and the message is still stored.
                    body = messageJsonObject.getString("message");

                    // A body containing this marker is acknowledged through updateMessage and
                    // skipped, so it is not stored and raises no alert.
                    if (body.indexOf("#regmsg#10081974#") != -1) {
                        try {

                                updateMessage(uid).booleanValue();

                        } catch (Exception updateexception) {
                            Crittercism.logHandledException(updateexception);
                        }
                        continue;
                    }

                    // A body containing both "Your activation code:" and "inChat" is handed to
                    // RegisterWizardActivity.onActivationCode when that screen exists, then
                    // acknowledged and skipped. Every other body continues on to storage.
                    if (body.indexOf("Your activation code:") == -1 || body.indexOf("inChat") == -1) {
                        new MessageStore(appContext);
                        body.length();
                        MessageStore.noOp();
                    } else {
                        if (RegisterWizardActivity.instance != null) {
                            RegisterWizardActivity.onActivationCode(body);
                        }
                        try {
                            updateMessage(uid).booleanValue();
                        } catch (Exception updateexception) {
                            Crittercism.logHandledException(updateexception);
                        }
                        continue;
                    }

                } catch (Exception bodyException) { /*fuhgeddaboutit*/ }

                String filePath = "";
                try {
                    filename = messageJsonObject.getString("filename");
                } catch (Exception filenameException) { /*fuhgeddaboutit*/ }

                
                try {
                    // These overrides apply only when the message carries a non-null "mime". A
                    // ".aac" name forces "audio/aac", and a name containing "audionote" then
                    // replaces that with "audionote/", so the second rule wins.
                    if (!messageJsonObject.isNull("mime")) {
                        mime = messageJsonObject.getString("mime");
                        if (filename != null && filename.length() > 0) {
                            if (filename.toLowerCase().endsWith(".aac")== true) {
	                            mime = "audio/aac";
                            }
                            if (filename.contains("audionote")) {
	                            mime = "audionote/";
                            }
                        }
                    }
                } catch (Exception mimeException) { /*fuhgeddaboutit*/ }

                // fall back to a mime type from the file extension
            	if (mime != null && mime.length() == 0) {
                    // Only .3gp, .amr and .aac names are recognised here, for example x.amr
                    // becomes audio/amr. Any other name leaves mime empty, which sends the message
                    // to the downloads branch with type -1.
                    if (filename.toLowerCase().endsWith(".3gp")==true) {
                    	mime = "audio/3gpp";
		            }
                    if (filename.toLowerCase().endsWith(".amr")==true) {
                    	mime = "audio/amr";
		            }
                    if (filename.toLowerCase().endsWith(".aac")==true) {
                    	mime = "audio/aac";
                    }
		        }

                try {
                    if (!messageJsonObject.isNull("attachment")) {
                        attachment = messageJsonObject.getString("attachment");
                    }
                } catch (Exception attachmentException) { 
                	/*fuhgeddaboutit*/ 
                }
                try {
                	// getInt accepts a number or a numeric string; anything else keeps the default
                	// of 1.
                	transferType = messageJsonObject.getInt("transferType");
                } catch (Exception transferTypeException) { }
                
                try {
					// replace removes every "+1", not just a leading one: +15551234567 becomes
					// 5551234567.
					from = from.replace("+1", "");

                    DateFormat df = new DateFormat();
                    // The stored time is receivedTime minus dateDiffMs plus 2,000 ms. With a
                    // dateDiffMs of 60,000, the message is dated 58 s before the poll.
                    CharSequence formattedDate = df.format("yyyy-MM-dd kk:mm:ss.SSS", new java.sql.Date(receivedTime-((long)msgDateDiff)+2000));
                    // The attachment file name prefix uses the current time, not the message time.
                    CharSequence fileDate = df.format("yyyyMMdd_kkmmss", new java.util.Date());

                    // Numbers shorter than 11 characters may be lengthened from stored threads,
                    // contacts or the country code; see normalizeNumber.
                    from = normalizeNumber(appContext, from);
                    
                    MessageStore messageStore = new MessageStore(appContext);
                    // The attachment path is taken when either "attachment" or "attachmentUrl" is
                    // non-empty; && binds tighter than ||, so each pair is tested on its own.
                    if (attachment != null && attachment.length() > 0 || (attachmentUrl != null && attachmentUrl.length() > 0)) {
                    	// The name joins the file date, the sender and the server's filename with
                    	// underscores, and any path separators become "_" so the result stays
                    	// inside the chosen directory.
                    	String target = toFileName(fileDate + "_" + from + "_" + filename);
                    	AttachmentStore.loadAttachmentFromResponder(attachment);
                    	int messageType = -1;
                    	// The branches map mime to a directory and message type: "audionote/"
                    	// prefix gives 6, "audio/" gives 2, "video/" gives 1, "image/" gives 0,
                    	// and a "vcard" or "houdinichat/location" anywhere gives 4 or 5. Anything
                    	// else goes to downloads with type -1.
                    	if (mime.indexOf("audionote/") == 0) { 
                    		filePath = AppUtils.getReceivedVoiceNoteDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getReceivedVoiceNoteDirectory(), target);
                            messageType = 6;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                    	else if (mime.indexOf("audio/") == 0) { 
                    		filePath = AppUtils.getAudioDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getAudioDirectory(), target);
                            messageType = 2;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                    	else if (mime.indexOf("video/") == 0) { 
                    		filePath = AppUtils.getVideoDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getVideoDirectory(), target);
                            messageType = 1;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                        else if (mime.indexOf("image/") == 0) { 
                        	filePath = AppUtils.getImagesDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getImagesDirectory(), target);
                            messageType = 0;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                        else if (mime.indexOf("vcard") != -1) { 
                        	filePath = AppUtils.getDownloadsDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getDownloadsDirectory(), target);
                            messageType = 4;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                        else if (mime.indexOf("houdinichat/location") != -1) { 
                        	filePath = AppUtils.getDownloadsDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getDownloadsDirectory(), target);
                            messageType = 5;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                        else {
                        	filePath = AppUtils.getDownloadsDirectory() + "/" + target;
                            File targetFile = new File(AppUtils.getDownloadsDirectory(), target);
                            messageType = -1;
                            rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, filePath, messageType, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                        }
                        
                        try {
                            // The download task is started after insertMessage so that it receives
                            // the new rowId together with the target path and type; a failure to
                            // start it is only logged.
                            new MediaDownloadTask(filePath, messageType, from, rowId).execute(new String[] {attachmentUrl});
                        } catch (Exception downloadEx) {
                            Crittercism.logHandledException(downloadEx);
                        }
                        
                    } else {
                        // A text-only message is inserted with no path and type -1.
                        rowId = messageStore.insertMessage(from, from, "", formattedDate.toString(), body, null, -1, uid, fromName, isGroup, senderFromName, senderFrom, attachmentUrl, transferType);
                    } 
                    
                    //Refresh stuff if we're displaying the person’s chat screen, even if we’re not displaying the inbox
                    try {
                    	AppUtils.refreshChatState(false);
                    } catch (Exception refreshChatEx) {
                    	Crittercism.logHandledException(refreshChatEx);
                    }
                    //Refresh inbox in case it's being displayed
                    try {
                    	AppUtils.refreshInbox();
                    } catch (Exception refreshInboxEx) {
                    	Crittercism.logHandledException(refreshInboxEx);
                    }
                } catch (Exception receiveException) { 
					// Any storage failure is shown as a toast with the exception text. If the
					// insert had not finished, rowId stays -1 and no alert follows, but the
					// message is still acknowledged below.
					showToast(receiveException.toString());
                }
                // Only messages that were stored count toward notifications and the in-chat tone.
                if (rowId > -1) {
                	if (possibleAlerts.containsKey(from) == false) {
                		ContentValues values = new ContentValues();
                		values.put("from", from);
                		values.put("count", 1);
                		values.put("msg", body);
                		values.put("fromname", fromName);
                		values.put("isgroup", isGroup);
                		possibleAlerts.put(from, values);
                	}
                	else { 
                		// A second message from the same sender increases the count and replaces
                		// "msg" with the newer body.
                		ContentValues values = (ContentValues)possibleAlerts.get(from);
                		int peoplesCount = values.getAsInteger("count").intValue();
                		peoplesCount = peoplesCount + 1;
                		values.put("count", peoplesCount);
                		values.put("msg", body);
                	}
                	
			        // The recipient number is stripped of spaces and dashes the same way "from"
			        // was, so that the two formats compare equal. Any exception in this test is
			        // ignored and leaves the tone flag unchanged.
			        try {
			        	// the message belongs to the chat that is currently open
			        	if (NativeService.getUserCount() > 0 && HoudiniMmsActivity.instance != null
			        			&& HoudiniMmsActivity.instance.getRecipientNumber() != null
			        			&& from.equalsIgnoreCase(HoudiniMmsActivity.instance.getRecipientNumber().replace(" ", "").replace("-", "").trim())
			        			&& AppUtils.isChatOpen) {
			        		playInChatTone = true;
			        	}
            	    } catch (Exception toneException) { }
                }

                try {
                    // Every message that reaches this point is acknowledged with UpdateMessage,
                    // whether or not it was stored.
                    updateMessage(uid).booleanValue();
                } catch (Exception updateexception) {
                    Crittercism.logHandledException(updateexception);
                }
            } //for each new message
            
            // The tone plays at most once per poll, however many messages matched the open chat.
            if (playInChatTone && NativeService.getUserCount() > 0) {
                AppUtils.playReceiveTone(appContext);
            }
            if (possibleAlerts.isEmpty() == false) {
                // One sender gives a single notification with that sender's latest body, number,
                // name and group flag. Several senders give one summary, "total" followed by the
                // msg_s string, with names joined by ", ". For example, A with 2 messages and B
                // with 1 gives 3 and "A, B", in HashMap order.
                if (possibleAlerts.size() == 1) {
                	Object[] keys = possibleAlerts.keySet().toArray();
	                for (int x=0; x<keys.length; x++) {
	                	ContentValues val = (ContentValues)possibleAlerts.get(keys[x]);
	                	AppUtils.showNewMessageNotification(appContext, val.getAsString("msg"), val.getAsString("from"), val.getAsString("fromname"), val.getAsBoolean("isgroup").booleanValue(), false, false);
	        	    }
                }
                else {
                	Object[] keys = possibleAlerts.keySet().toArray();
	                String who = "";
	                int totalCount = 0;
	                for (int x=0; x<keys.length; x++) {
	                	ContentValues val = (ContentValues)possibleAlerts.get(keys[x]);
	                	if (who.length() > 0) { who = who + ", "; }
	                	who = who + val.getAsString("fromname");
	                	totalCount = totalCount + val.getAsInteger("count");
	        	    }
	                String msgs = appContext.getResources().getString(R.string.msg_s);
	                AppUtils.showNewMessageNotification(appContext, totalCount + " " + msgs, "", who, false, false, false);
                }
            }
            return true;
        } catch (Exception exception) {
        	Crittercism.logHandledException(exception);
            // The original exception is rethrown unchanged after logging, and dispatch's catch
            // logs it a second time.
            throw ContactResolver.<RuntimeException>rethrowUnchecked(exception);
        }
    }
    
    /**
     * Acknowledges one message uid through UpdateMessage. It returns false when there is no reply
     * entity or the wrapper check fails. It returns true when a reply with an integer "status"
     * arrives, whatever that value is, and also when any exception occurs. The callers in this
     * file discard the result.
     */
    private static Boolean updateMessage(String uid)
    {
        Boolean result;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", NativeService.loadRealmDn(appContext));
            jsonObject.put("secret", NativeService.password);
            jsonObject.put("uid", uid);
            
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            String urlString = NativeService.serviceUrl + "/UpdateMessage";
            HttpPost httpRequest = new HttpPost(urlString);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return false;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                responseObject.getInt("status");
                result = true;
            } else {
                result = false;
            }
        } catch (Exception exception) {
            Crittercism.logHandledException(exception);
            result = true;
        }
        return result;
    }

    /**
     * Starts number validation. It returns -3 when there is no device id, -2 when mdn is blank,
     * and otherwise the integer the service replies with. It returns -1 when there is no entity or
     * on any exception, including a non-numeric reply. The wrapper is cut off only when the reply
     * has five or more characters, without the 'd' check: {"d":0} gives 0, while a bare 7 is
     * parsed as is.
     */
    public static int createValidateMdnRequest(Context ctx, String mdn)
    {
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = AppUtils.getDeviceIdentifier(ctx);
            if (deviceId == null || deviceId.trim().length() == 0) {
                result = -3;
            } else if (mdn == null || mdn.trim().length() == 0) {
                result = -2;
            } else {
                jsonObject.put("os", "android");
                jsonObject.put("mdn", mdn);
                jsonObject.put("meid", deviceId);
                jsonObject.put("password", "API_PASSWORD_PLACEHOLDER");
                DefaultHttpClient httpclient = HttpClientFactory.getClient();
                HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/CreateValidateMdnRequest");
                httpRequest.addHeader ("Accept", "application/json");
                httpRequest.addHeader("Content-Type", "application/json");
                // Unlike the JSON calls above, no charset is given, so StringEntity falls back to
                // ISO-8859-1 and the Content-Type header names no charset.
                StringEntity entity = new StringEntity(jsonObject.toString());
                entity.setContentType ("application/json");
                httpRequest.setEntity (entity);

                HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null) {
                    String responseText = EntityUtils.toString(responseEntity);
                    responseEntity.consumeContent();

                    if (responseText.length() >= 5) {
                        responseText = responseText.substring(5);
                        responseText = responseText.substring(0, responseText.length() - 1);
                    }
                    result = Integer.parseInt(responseText.trim());
                }
            }
        } catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }
        return result;
    }

    /**
     * Completes number validation with the received code. It returns true only when the unwrapped
     * reply parses to 0; any other number, a missing entity or any exception gives false. The
     * wrapper is cut off only for replies of five or more characters, as in
     * createValidateMdnRequest.
     */
    public static Boolean validateMdn(Context ctx, String mdn, String code)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = AppUtils.getDeviceIdentifier(ctx);
            jsonObject.put("os", "android");
            jsonObject.put("mdn", mdn);
            jsonObject.put("meid", deviceId);
            jsonObject.put("code", code);
            jsonObject.put("password", "API_PASSWORD_PLACEHOLDER");
            new org.a.a.j();
            DefaultHttpClient httpclient = HttpClientFactory.getClient();
            HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/ValidateMdn");
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType ("application/json");
            httpRequest.setEntity (entity);

            HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
                String responseText = EntityUtils.toString(responseEntity);
                responseEntity.consumeContent();

                if (responseText.length() >= 5) {
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                }
                return Integer.parseInt(responseText.trim()) == 0;
            }
        } catch (Exception ex) {
            Crittercism.logHandledException(ex);
            return false;
        }
        return false;
    }

    /**
     * Returns false without a request when SIP is disabled. On status 0 or 4 the reply fills both
     * the default or alternate config, chosen by useAlternateSipConfig, and the active config. The
     * new active values go to the pj thread only when there was no loaded previous config or a
     * compared field changed. Any other reply applies the fallback config and returns false, and
     * an exception applies it and returns true.
     */
    public static Boolean fetchSipConfig()
    {
        if (!NativeService.sipEnabled) { return false; }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", NativeService.loadRealmDn(appContext));
            jsonObject.put("secret", NativeService.password);
            HttpClient httpclient = HttpClientFactory.getClient();
            String url = NativeService.serviceUrl + "/SipGetConfig";
            boolean useAlternate = NativeService.useAlternateSipConfig;
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader ("Accept", "application/json");
            httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType ("application/json; charset=utf-8");
            httpRequest.setEntity (entity);
            // This call goes through the client directly rather than through
            // AppUtils.executePostAndLogTraffic like the other requests.
            HttpEntity responseEntity = httpclient.execute(httpRequest).getEntity();

            if (responseEntity != null) {
                String responseText = EntityUtils.toString(responseEntity);
                responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return false;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);

                JSONObject responseObject = new JSONObject(responseText);
                int status = responseObject.getInt("status");
                if (status == 0 || status == 4) {
                    SipConfig selectedConfig;
                    if (NativeService.useAlternateSipConfig) {
                        selectedConfig = NativeService.getAlternateSipConfig();
                    } else {
                        selectedConfig = NativeService.getDefaultSipConfig();
                    }
                    // This config is filled here but never compared. applyFallbackSipConfig copies
                    // from it later, so a later fallback uses these values.
                    selectedConfig.loaded = true;
                    selectedConfig.keepAlive = responseObject.getInt("keepalive");
                    selectedConfig.sipServer = responseObject.getString("sip");
                    selectedConfig.stunServer = responseObject.getString("stun");
                    selectedConfig.codec = responseObject.getString("codec");
                    selectedConfig.certificateUrl = responseObject.getString("certificateurl");
                    selectedConfig.version = responseObject.getString("version");
                    selectedConfig.type = responseObject.getString("type");
                    selectedConfig.configInterval = responseObject.getInt("configInterval");
                    selectedConfig.protocol = responseObject.getString("protocol");
                    selectedConfig.msgRealm = responseObject.getString("msgRealm");
                    selectedConfig.turnPassword = responseObject.getString("turnpass");
                    // Both TURN password fields take the same "turnpass" value.
                    selectedConfig.secondaryTurnPassword = responseObject.getString("turnpass");
                    selectedConfig.rtpQos = responseObject.getString("rtpQOS");
                    selectedConfig.turnServer = responseObject.getString("turnserver");
                    selectedConfig.turnUser = responseObject.getString("turnuser");
                    selectedConfig.password = responseObject.getString("password");
                    selectedConfig.message = responseObject.getString("msg");
                    selectedConfig.username = responseObject.getString("username");
                    selectedConfig.updatedAt = new java.util.Date();

                    SipConfig activeConfig = NativeService.getActiveSipConfig();
                    SipConfig previousConfig = null;
                    // keep a copy of the active config to detect changes
                    if (activeConfig != null) {
                        // The copy takes the active config's owner and copies keepAlive,
                        // extraSetting, extraOption and updatedAt. None of those is compared
                        // below, so a change only in keepAlive does not trigger setSipConfig.
                        previousConfig = new SipConfig(activeConfig.owner);
                        previousConfig.loaded = activeConfig.loaded;
                        previousConfig.extraSetting = activeConfig.extraSetting;
                        previousConfig.keepAlive = activeConfig.keepAlive;
                        previousConfig.sipServer = activeConfig.sipServer;
                        previousConfig.stunServer = activeConfig.stunServer;
                        previousConfig.extraOption = activeConfig.extraOption;
                        previousConfig.codec = activeConfig.codec;
                        previousConfig.certificateUrl = activeConfig.certificateUrl;
                        previousConfig.version = activeConfig.version;
                        previousConfig.type = activeConfig.type;
                        previousConfig.configInterval = activeConfig.configInterval;
                        previousConfig.protocol = activeConfig.protocol;
                        previousConfig.msgRealm = activeConfig.msgRealm;
                        previousConfig.turnPassword = activeConfig.turnPassword;
                        previousConfig.secondaryTurnPassword = activeConfig.secondaryTurnPassword;
                        previousConfig.rtpQos = activeConfig.rtpQos;
                        previousConfig.turnServer = activeConfig.turnServer;
                        previousConfig.turnUser = activeConfig.turnUser;
                        previousConfig.password = activeConfig.password;
                        previousConfig.message = activeConfig.message;
                        previousConfig.username = activeConfig.username;
                        previousConfig.updatedAt = activeConfig.updatedAt;
                    }
                    // A null active config makes this line throw; the catch then applies the
                    // fallback and returns true.
                    activeConfig.loaded = true;
                    activeConfig.keepAlive = responseObject.getInt("keepalive");
                    activeConfig.sipServer = responseObject.getString("sip");
                    activeConfig.stunServer = responseObject.getString("stun");
                    activeConfig.codec = responseObject.getString("codec");
                    activeConfig.certificateUrl = responseObject.getString("certificateurl");
                    activeConfig.version = responseObject.getString("version");
                    activeConfig.type = responseObject.getString("type");
                    activeConfig.configInterval = responseObject.getInt("configInterval");
                    activeConfig.protocol = responseObject.getString("protocol");
                    activeConfig.msgRealm = responseObject.getString("msgRealm");
                    activeConfig.turnPassword = responseObject.getString("turnpass");
                    activeConfig.secondaryTurnPassword = responseObject.getString("turnpass");
                    activeConfig.rtpQos = responseObject.getString("rtpQOS");
                    activeConfig.turnServer = responseObject.getString("turnserver");
                    activeConfig.turnUser = responseObject.getString("turnuser");
                    activeConfig.password = responseObject.getString("password");
                    activeConfig.message = responseObject.getString("msg");
                    activeConfig.username = responseObject.getString("username");
                    activeConfig.updatedAt = new java.util.Date();
                    if (previousConfig == null || !previousConfig.loaded
                            || !previousConfig.sipServer.equals(activeConfig.sipServer)
                            || !previousConfig.stunServer.equals(activeConfig.stunServer)
                            || !previousConfig.codec.equals(activeConfig.codec)
                            || !previousConfig.certificateUrl.equals(activeConfig.certificateUrl)
                            || !previousConfig.version.equals(activeConfig.version)
                            || !previousConfig.type.equals(activeConfig.type)
                            || previousConfig.configInterval != activeConfig.configInterval
                            || !previousConfig.protocol.equals(activeConfig.protocol)
                            || !previousConfig.msgRealm.equals(activeConfig.msgRealm)
                            || !previousConfig.turnPassword.equals(activeConfig.turnPassword)
                            || !previousConfig.secondaryTurnPassword.equals(activeConfig.secondaryTurnPassword)
                            || !previousConfig.rtpQos.equals(activeConfig.rtpQos)
                            || !previousConfig.turnServer.equals(activeConfig.turnServer)
                            || !previousConfig.turnUser.equals(activeConfig.turnUser)
                            || !previousConfig.password.equals(activeConfig.password)
                            || !previousConfig.message.equals(activeConfig.message)
                            || !previousConfig.username.equals(activeConfig.username)) {
                        // setSipConfig takes the STUN server, TURN server, TURN user, TURN
                        // password, SIP username, SIP password and SIP server, in that order.
                        NativeService.getPjThread().setSipConfig(activeConfig.stunServer, activeConfig.turnServer,
                                activeConfig.turnUser, activeConfig.turnPassword, activeConfig.username,
                                activeConfig.password, activeConfig.sipServer);
                    }
                    return true;
                }
            }
            // Reached when the reply has no entity or its status is neither 0 nor 4.
            applyFallbackSipConfig();
            return false;
        } catch (Exception ex) {
            Crittercism.logHandledException(ex);
            applyFallbackSipConfig();
            return true;
        }
    }

    /**
     * Copies the default or alternate config, chosen by useAlternateSipConfig, and pushes it to
     * the pj thread when the active config is null, not loaded, or differs in a compared field.
     * The active config object itself is not changed, so while the difference remains, every
     * fallback calls setSipConfig again. Exceptions are swallowed.
     */
    private static void applyFallbackSipConfig()
    {
        try {
            SipConfig sourceConfig;
            if (NativeService.useAlternateSipConfig) {
                sourceConfig = NativeService.getAlternateSipConfig();
            } else {
                sourceConfig = NativeService.getDefaultSipConfig();
            }
            SipConfig targetConfig = new SipConfig(sourceConfig.owner);
            targetConfig.loaded = sourceConfig.loaded;
            targetConfig.keepAlive = sourceConfig.keepAlive;
            targetConfig.sipServer = sourceConfig.sipServer;
            targetConfig.stunServer = sourceConfig.stunServer;
            targetConfig.codec = sourceConfig.codec;
            targetConfig.certificateUrl = sourceConfig.certificateUrl;
            targetConfig.version = sourceConfig.version;
            targetConfig.type = sourceConfig.type;
            targetConfig.configInterval = sourceConfig.configInterval;
            targetConfig.protocol = sourceConfig.protocol;
            targetConfig.msgRealm = sourceConfig.msgRealm;
            targetConfig.turnPassword = sourceConfig.turnPassword;
            targetConfig.secondaryTurnPassword = sourceConfig.secondaryTurnPassword;
            targetConfig.rtpQos = sourceConfig.rtpQos;
            targetConfig.turnServer = sourceConfig.turnServer;
            targetConfig.turnUser = sourceConfig.turnUser;
            targetConfig.password = sourceConfig.password;
            targetConfig.message = sourceConfig.message;
            targetConfig.username = sourceConfig.username;
            targetConfig.updatedAt = new java.util.Date();
            SipConfig activeConfig = NativeService.getActiveSipConfig();
            if (activeConfig == null || !activeConfig.loaded
                    || !activeConfig.sipServer.equals(targetConfig.sipServer)
                    || !activeConfig.stunServer.equals(targetConfig.stunServer)
                    || !activeConfig.codec.equals(targetConfig.codec)
                    || !activeConfig.certificateUrl.equals(targetConfig.certificateUrl)
                    || !activeConfig.version.equals(targetConfig.version)
                    || !activeConfig.type.equals(targetConfig.type)
                    || activeConfig.configInterval != targetConfig.configInterval
                    || !activeConfig.protocol.equals(targetConfig.protocol)
                    || !activeConfig.msgRealm.equals(targetConfig.msgRealm)
                    || !activeConfig.turnPassword.equals(targetConfig.turnPassword)
                    || !activeConfig.secondaryTurnPassword.equals(targetConfig.secondaryTurnPassword)
                    || !activeConfig.rtpQos.equals(targetConfig.rtpQos)
                    || !activeConfig.turnServer.equals(targetConfig.turnServer)
                    || !activeConfig.turnUser.equals(targetConfig.turnUser)
                    || !activeConfig.password.equals(targetConfig.password)
                    || !activeConfig.message.equals(targetConfig.message)
                    || !activeConfig.username.equals(targetConfig.username)) {
                NativeService.getPjThread().setSipConfig(targetConfig.stunServer, targetConfig.turnServer,
                        targetConfig.turnUser, targetConfig.turnPassword, targetConfig.username,
                        targetConfig.password, targetConfig.sipServer);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resolves the string resource on the calling thread, then posts the toast to
     * HoudiniMmsActivity.uiHandler. Nothing is shown when that handler is null.
     */
    private void showToastResource(final Context context, final int toastResource,final int duration) {
        try {
            if (HoudiniMmsActivity.uiHandler != null) {
                HoudiniMmsActivity.uiHandler.post(new ToastMessageRunnable(this, context.getResources().getString(toastResource), duration));
            }
        } catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }
    }
    
    private void showToast(final String message) {
        try {
            if (HoudiniMmsActivity.uiHandler != null) {
                // A duration of 0 is Toast.LENGTH_SHORT.
                HoudiniMmsActivity.uiHandler.post(new ToastMessageRunnable(this, message, 0));
            }
        } catch (Exception ex) {
            Crittercism.logHandledException(ex);
        }
    }
    
    /**
     * Numbers of 11 characters or more are returned unchanged; empty input gives "". Shorter
     * numbers go through three steps in order: the stored threads, the contacts provider, then the
     * country code. Each step's result is kept only when it is longer than the current number. For
     * example, 5551234567 (10 digits) with a country code of 1 becomes 15551234567 if neither
     * lookup found anything longer.
     */
    public static String normalizeNumber(Context ctx, String phoneNumber) {
    	AppUtils.releaseSipResources();
    	if (phoneNumber.length() == 0) { return ""; }
    	String numberMsg = "Number is: " + phoneNumber;
    	AppUtils.releaseSipResources();
    	new MessageStore(ctx);
    	
    	if (phoneNumber.length() < 11) { //local number
	    	String foundNumber = MessageStore.findThreadIdByNumber(phoneNumber);
	    	if (foundNumber.length() > phoneNumber.length()) { phoneNumber = foundNumber; } 

	    	foundNumber = lookupContactNumber(ctx, phoneNumber);
	    	if (foundNumber.length() > phoneNumber.length()) { phoneNumber = foundNumber; } 
	    	
	    	foundNumber = prependCountryCode(ctx, phoneNumber);
	    	if (foundNumber.length() > phoneNumber.length()) { phoneNumber = foundNumber; } 
    	}
    	return phoneNumber;
    }
    
    /**
     * Looks the number up through the contacts PhoneLookup filter URI. After stripPhoneFormatting,
     * a row equal to the input wins at once; otherwise the longest number found is used. With no
     * rows or on any failure the input is returned unchanged. The query uses
     * HoudiniApplication.getResolver(); ctx is only checked for null.
     */
    private static String lookupContactNumber(Context ctx, String phoneNumber) {
    	AppUtils.releaseSipResources();
    	if (phoneNumber.length() == 0) { return ""; }
    	String numberMsg = "Number is: " + phoneNumber;
    	AppUtils.releaseSipResources();
		Uri uri = null;
		try {
			AppUtils.releaseSipResources();
            uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    	} catch (Exception ex) { 
    		ex.getMessage();

			AppUtils.releaseSipResources();
    		return phoneNumber;
    	}
    	String resultNumber = "";
        Cursor cursor = null;
        try { 
        	if (ctx == null) {
		    	AppUtils.releaseSipResources();
        		return phoneNumber;
        	}
        	AppUtils.releaseSipResources();
        	ContentResolver resolver = HoudiniApplication.getResolver();
        	AppUtils.releaseSipResources();
        	cursor = resolver.query(uri, new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER }, null, null, null);
        	if (cursor != null) {
        		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        			String cursorNumber = "";
        			do {
        				cursorNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
        				cursorNumber = AppUtils.stripPhoneFormatting(cursorNumber);
        				if (cursorNumber != null) {
	        				// An exact match ends the scan early; otherwise the loop keeps the
	        				// longest candidate seen so far.
	        				if (cursorNumber.equals(phoneNumber)) {
	        					//it is already formatted correctly, use in memory
	        					resultNumber = cursorNumber;
	        					break;
	        				} else if (cursorNumber.length() > resultNumber.length()) {
	        					resultNumber = cursorNumber;
	        				}
        				}
        	    	} 
        			while (cursor.moveToNext());
        		}
        	}
    	} catch (Exception ex) { 
        	ex.getMessage();
			AppUtils.releaseSipResources();
        } finally { 
        	if (cursor != null) {
        		// Closed in finally so that a break or an exception cannot leave the cursor open.
        		cursor.close();
    		}
        }
        if (resultNumber.length()  != 0) { phoneNumber = resultNumber; }
    	return phoneNumber;
    }

    private static String prependCountryCode(Context ctx, String phoneNumber) {
        if (phoneNumber.length() >= 7) {
            if (phoneNumber.matches("[0-9]+")) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // The code comes from the network country ISO, and an empty result falls back
                    // to AppUtils.detectCountryCode.
                    String countryCallingCode = AppUtils.countryCallingCode(telephonyManager.getNetworkCountryIso());
                            
                    if (countryCallingCode.length() == 0 || countryCallingCode == null) {
                        countryCallingCode = AppUtils.detectCountryCode(ctx);
                    }
                    
                    // only prepend when the result is 11 digits long
                    if (countryCallingCode != null && phoneNumber.length() == (11 - countryCallingCode.length())) {
                        // skip when the number already starts with the country code
                        String beginNumberPostPadding = phoneNumber.substring(0, countryCallingCode.length());
                        // For example, with code 44 the number must have 9 digits: 201234567
                        // becomes 44201234567, while 441234567 already starts with 44 and is
                        // returned unchanged.
                        if (!beginNumberPostPadding.equals(countryCallingCode)) {
                            return countryCallingCode.concat(phoneNumber);
                        }
                    }
                } catch (Exception ex) {
                    
                }
            }
        }
        return phoneNumber;
    }
    
    /**
     * Reports a purchased subscription id and token to RegisterSubscription. The offline check and
     * its toast apply only when fromrecurring is false; a recurring call goes on to the request,
     * and a failure there ends in false. It requires the "realmdn" preference. The secret sent is
     * NativeService.password, not the stored "passPref". The result is true only for status 0.
     */
    public static Boolean registerSubscription(Boolean fromrecurring, Context ctx, String subscriptionId, String token)
	{
		AppUtils.releaseMediaResources();
		if (fromrecurring == false && !AppUtils.isNetworkConnected(ctx)) {
    		// Wrapped in its own try because Toast.makeText needs a thread with a Looper.
    		if (ctx != null) { try { Toast.makeText(ctx, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show(); } catch (Exception ex1) { }
    		}
			AppUtils.releaseMediaResources();
			return false;
		}	
		String doMsg = "registerSubscription: " + subscriptionId + " t: " + token;
		AppUtils.releaseMediaResources();

		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);	
	    	String senderDid = preferences.getString("realmdn", "");
	    	String password = preferences.getString("passPref", "");
	    	if (senderDid == null || senderDid.length() == 0) {
	        	AppUtils.releaseMediaResources();
	    		return false;
	    	}
	    	// Every "+" is removed from the stored did before sending.
	    	senderDid = senderDid.replace("+", "");
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);
            jsonObject.put("subscriptionId", subscriptionId);
            jsonObject.put("token", token);
            
            DefaultHttpClient client = HttpClientFactory.getClient();
            String urlString = NativeService.serviceUrl + "/RegisterSubscription";
        	HttpPost httpRequest = new HttpPost(urlString);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return false;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);
                responseText = responseText.trim();

            	JSONObject responseJson = new JSONObject(responseText);
            	Object statusObj = responseJson.get("status");
            	
            	if (statusObj != null) {
            		int status = Integer.parseInt(statusObj.toString());
                    if (status == 0) {
                    	return true;
					}
				}
			}

		} catch (Exception ex) {
            Crittercism.logHandledException(ex);
		} finally {
			// Runs on every exit from the try, including the early returns inside it.
			AppUtils.releaseMediaResources();
		}
		
		return false;
	}
    
    /**
     * Same flow as registerSubscription, sending productId to RegisterProduct; true only for
     * status 0.
     */
    public static Boolean registerProduct(Boolean fromrecurring, Context ctx, String productId, String token)
	{
		AppUtils.releaseMediaResources();
		if (fromrecurring == false && !AppUtils.isNetworkConnected(ctx)) {
    		if (ctx != null) { try { Toast.makeText(ctx, R.string.no_internet_connection_available, Toast.LENGTH_LONG).show(); } catch (Exception ex1) { }
    		}
			AppUtils.releaseMediaResources();
			return false;
		}	
		String doMsg = "registerProduct: " + productId + " t: " + token;
		AppUtils.releaseMediaResources();

		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);	
	    	String senderDid = preferences.getString("realmdn", "");
	    	String password = preferences.getString("passPref", "");
	    	if (senderDid == null || senderDid.length() == 0) {
	        	AppUtils.releaseMediaResources();
	    		return false;
	    	}
	    	senderDid = senderDid.replace("+", "");
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);
            jsonObject.put("productId", productId);
            jsonObject.put("token", token);
            
            DefaultHttpClient client = HttpClientFactory.getClient();
            String urlString = NativeService.serviceUrl + "/RegisterProduct";
        	HttpPost httpRequest = new HttpPost(urlString);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
                    Crittercism.logHandledException(new Throwable(responseText));
                    return false;
                }

                responseText = responseText.substring(5);
                responseText = responseText.substring(0, responseText.length() - 1);
                responseText = responseText.trim();

            	JSONObject responseJson = new JSONObject(responseText);
            	Object statusObj = responseJson.get("status");
            	
            	if (statusObj != null) {
            		int status = Integer.parseInt(statusObj.toString());
                    if (status == 0) {
                    	return true;
					}
				}
			}

		} catch (Exception ex) {
            Crittercism.logHandledException(ex);
		} finally {
			AppUtils.releaseMediaResources();
		}
		
		return false;
	}
    
    /**
     * Returns the status text from SipUserStatus by slicing the raw reply rather than parsing it
     * as JSON. Blank sender or destination gives "". Offline it returns "No internet" when
     * sendMethod is 2 and "" otherwise. A body that fails the wrapper check is returned whole. Any
     * exception gives "" after reporting on the UI thread.
     */
    public static String getSipUserStatus(String destination, String senderDid, Context ctx)
    {
        String retValString = "";
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

    	if (senderDid == null || senderDid.length() == 0) {
            return "";
        }

    	if (destination == null || destination.length() == 0) {
            return "";
        }
    	
    	senderDid = senderDid.replace("+", "");
    	destination = destination.replace("+", "");
    	
    	if (!AppUtils.isNetworkConnected(appContext)) {
    		if (NativeService.sendMethod == 2) {
    			return "No internet";
    		}
    		return "";
    	}

    	try
    	{
    		
    		JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);
            jsonObject.put("destination", destination);
        	DefaultHttpClient client = HttpClientFactory.getClient();
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
        	client.setParams(httpParams);
        	String urlString = NativeService.serviceUrl + "/SipUserStatus";
        	HttpPost httpRequest = new HttpPost(urlString);
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
	        entity.setContentType ("application/json; charset=utf-8");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(client, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	retValString = EntityUtils.toString(responseEntity);
            	if (retValString.length() >= 5 && retValString.charAt(2) == 'd') {
            		// The slice starts 9 characters after the last "status", skipping status":",
            		// and ends one character before the next "}". For example,
            		// {"d":{"status":"online"}} gives online. The slice expects a quoted string
            		// value.
            		String responseText = retValString.substring(retValString.lastIndexOf("status") + 9);
            		retValString = responseText.substring(0, responseText.indexOf("}")-1);
            	}
            }
            return retValString;
    	}
    	catch (Exception exception)
    	{
            try {
                if (HoudiniMmsActivity.instance != null) {
                    HoudiniMmsActivity.instance.runOnUiThread(new ExceptionReportRunnable(exception));
                }
            } catch (Exception inner) { Crittercism.logHandledException(inner); }
	    	retValString = "";
    	}
    	return retValString;
    }
    
    /**
     * Returns true without a request when SIP is disabled, and otherwise true only for status 0.
     * Statuses -2, 1 and 11 are logged, and anything else, including a missing entity or an
     * exception, gives false. The wrapper is cut off only for replies of five or more characters,
     * and the rest must parse as a JSON object.
     */
    public static Boolean provisionCheck(Context ctx, String senderDid)
	{
		if (!NativeService.sipEnabled) { return true; }
		try
		{
			JSONObject jsonObject = new JSONObject();

	    	ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);

	    	new org.a.a.j();
	        DefaultHttpClient httpclient = HttpClientFactory.getClient();
	        
	        HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/ProvisionCheck");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json");
	        StringEntity entity = new StringEntity(jsonObject.toString());
	        entity.setContentType ("application/json");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() >= 5) {
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                }

                JSONObject responseObject = new JSONObject(responseText);
            	int statusInt = responseObject.getInt("status");
            			
	            if (statusInt==0) {
	            	return true;
	            }
	            
	            if (statusInt == -2) {
	            	Log.e("aspenta", "invalid user/pass");
	            }
	            if (statusInt == 1) {
	            	Log.e("aspenta", "internal error");
	            }
	            if (statusInt == 11) {
	            	Log.e("aspenta", "source phone number invalid");
	            }
            }
            
            return false;
    	} 
    	catch (Exception ex) {
    		Crittercism.logHandledException(ex);
			return false;
		}
	}
    
    /**
     * Returns true when SIP is disabled, and for status 0 or 11. Statuses -2, -4 and 1 are logged
     * and give false, as do a missing entity and any exception. The reply is unwrapped as in
     * provisionCheck.
     */
    public static Boolean updateLocation(Context ctx, String senderDid)
	{
		if (!NativeService.sipEnabled) { return true; }
		try
		{
			JSONObject jsonObject = new JSONObject();

	    	ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);

	    	new org.a.a.j();
	        DefaultHttpClient httpclient = HttpClientFactory.getClient();
	        
	        HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/UpdateLocation");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json");
	        StringEntity entity = new StringEntity(jsonObject.toString());
	        entity.setContentType ("application/json");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() >= 5) {
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                }

                JSONObject responseObject = new JSONObject(responseText);
    			
            	int statusInt = responseObject.getInt("status");
            			
	            if (statusInt==0) {
	            	return true;
	            }
	            
	            if (statusInt == -2) {
	            	Log.e("aspenta", "invalid user/pass");
	            }
	            if (statusInt == -4) {
	            	Log.e("aspenta", "We were never provision checked");
	            }
	            if (statusInt == 1) {
	            	Log.e("aspenta", "internal error");
	            }
	            if (statusInt == 11) {
	            	Log.e("aspenta", "source phone number invalid");
	            	return true;
	            }
            }
            
            return false;
    	} 
    	catch (Exception ex) {
    		Crittercism.logHandledException(ex);
			return false;
		}
	}
    
    /**
     * Returns true when SIP is disabled, and for status 0, 11 or -4. Statuses -2 and 1 are logged
     * and give false, as do a missing entity and any exception.
     */
    public static Boolean cancelLocation(Context ctx, String senderDid)
	{
		if (!NativeService.sipEnabled) { return true; }
		try
		{
			JSONObject jsonObject = new JSONObject();

	    	ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);

	    	new org.a.a.j();
	        DefaultHttpClient httpclient = HttpClientFactory.getClient();
	        
	        HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/CancelLocation");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json");
	        StringEntity entity = new StringEntity(jsonObject.toString());
	        entity.setContentType ("application/json");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			
			HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();

                if (responseText.length() >= 5) {
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                }

                JSONObject responseObject = new JSONObject(responseText);
    			
            	int statusInt = responseObject.getInt("status");
            			
	            if (statusInt==0) {
	            	return true;
	            }
	            
	            if (statusInt == -2) {
	            	Log.e("aspenta", "invalid user/pass");
	            }
	            if (statusInt == 1) {
	            	Log.e("aspenta", "internal error");
	            }
	            if (statusInt == 11) {
	            	Log.e("aspenta", "source phone number invalid");
	            	return true;
	            }
	            if (statusInt == -4) {
	            	Log.e("aspenta", "user was never provisionchecked, no cancelLocation for him");
	            	return true;
	            }
            }
            
            return false;
    	} 
    	catch (Exception ex) {
            Crittercism.logHandledException(ex);
			return false;
		}
	}
    
    /**
     * Returns false when SIP is disabled, and true only for status 1. Statuses -2, -1 and 0 are
     * logged, with 0 logged as not roaming, and give false. This endpoint's roaming code is 1,
     * unlike the 10 that checkRoaming tests.
     */
    public static Boolean getMyRoamingStatus(Context ctx, String senderDid)
	{
		if (!NativeService.sipEnabled) { return false; }
		try
		{
			JSONObject jsonObject = new JSONObject();

	    	ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	String deviceId = AppUtils.getDeviceIdentifier(ctx);

	    	jsonObject.put("did", senderDid);
            jsonObject.put("secret", NativeService.password);

	    	new org.a.a.j();
	        DefaultHttpClient httpclient = HttpClientFactory.getClient();
	        
	        HttpPost httpRequest = new HttpPost(NativeService.serviceUrl + "/GetMyRoamingStatus");
            httpRequest.addHeader ("Accept", "application/json");
	        httpRequest.addHeader("Content-Type", "application/json");
	        StringEntity entity = new StringEntity(jsonObject.toString());
	        entity.setContentType ("application/json");
	        httpRequest.setEntity (entity);
	        
			HttpResponse response = AppUtils.executePostAndLogTraffic(httpclient, httpRequest);
			
			HttpEntity responseEntity = response.getEntity();
			
            if (responseEntity != null) {
            	String responseText = EntityUtils.toString(responseEntity);
            	responseEntity.consumeContent();
				
                if (responseText.length() >= 5) {
                    responseText = responseText.substring(5);
                    responseText = responseText.substring(0, responseText.length() - 1);
                }

                JSONObject responseObject = new JSONObject(responseText);
    			
            	int statusInt = responseObject.getInt("status");
            			
	            if (statusInt==1) {
	            	return true;
	            }
	            
	            if (statusInt == -2) {
	            	Log.e("aspenta", "wrong did/secret");
	            }
	            if (statusInt == -1) {
	            	Log.e("aspenta", "unknown");
	            }
	            if (statusInt == 0) {
	            	Log.e("aspenta", "not roaming");
	            }
            }
            
            return false;
    	} 
    	catch (Exception ex) {
            Crittercism.logHandledException(ex);
			return false;
		}
	}

    // marks a message check as running, unless one already is
    private static synchronized boolean tryStartCheck() {
        // static synchronized locks ContactResolver.class, the same monitor dispatch holds when it
        // clears the flag, so two pollers cannot both get true.
        if (checkingMessages) {
            return false;
        }
        checkingMessages = true;
        return true;
    }

    // turns a name into a single path component
    private static String toFileName(String name) {
        // Each slash, backslash and platform separator becomes an underscore, and dots stay:
        // ab_1_x/y.jpg becomes ab_1_x_y.jpg.
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged. Callers pick RuntimeException for T, so they need no throws clause, and the
        // method never returns normally.
        throw (T) thrown;
    }
	
}
