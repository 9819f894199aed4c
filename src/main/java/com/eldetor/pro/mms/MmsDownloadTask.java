/*
 * Handles one incoming telephony broadcast on a worker thread. An SMS becomes a single stored
 * message. An MMS push is parsed and its URL header is downloaded: a placeholder row is inserted
 * or resumed, the MMS network is acquired, carrier settings are read from preferences, and the
 * download is tried up to three times. The placeholder is then replaced by one row per text or
 * media part, with media written to files. Toasts go through the optional Handler, and the network
 * is released once the download section finishes.
 */
package com.eldetor.pro.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.eldetor.pro.mms.pdu.MmsParts;
import com.eldetor.pro.mms.pdu.MmsPart;
import com.eldetor.pro.mms.pdu.MmsResponse;
import com.eldetor.pro.mms.protocol.MmsDownloader;
import com.eldetor.pro.mms.protocol.MmsParser;
import com.eldetor.pro.mms.protocol.MmsPdu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Runs once per broadcast; the context, intent and handler are fixed at construction and read by
 * every method below.
 */
public final class MmsDownloadTask implements Runnable {
	public static final Uri MMS_URI = Uri.parse("content://mms");
	public static final Uri INBOX_URI = Uri.withAppendedPath(MMS_URI,
			"inbox");
	/**
	 * Splits a "name <address>" string: group 1 is the name, quotes included if present, and group
	 * 2 is the bracketed address, e.g. "Name" <5551234567> gives "Name" and 5551234567.
	 */
	public static final Pattern ADDRESS_PATTERN = Pattern
	            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    /**
     * Group 1 is the text between a pair of double quotes, with surrounding whitespace ignored.
     */
    public static final Pattern QUOTED_PATTERN = Pattern
            .compile("\\s*\"([^\"]*)\"\\s*");
    public ConnectivityManager connectivityManager=null;

	Context context = null;
	Intent intent = null;
	Handler handler = null;
    /**
     * Filled by loadSettings and passed to MmsDownloader.download; they keep these defaults until
     * a pipe-separated preference supplies them.
     */
    public String mmsUrl = "";
    public Boolean hasConfig = false;
    public String mmsHost = "";
    public String mmsUser = "";
    public String mmsPassword = "";
    public int mmsPort = 0;
    public int maxSizeBytes = 1000000;
    public Boolean configured = false;

	/**
	 * The handler may be null, in which case showMessage and the error toast in downloadMessage do
	 * nothing.
	 */
	public MmsDownloadTask(Context c, Intent i, Handler h) {
		context = c;
		intent = i;
		handler = h;
	}

	public void run() {
		Context context= this.context;
		Intent intent = this.intent;
		String aString="";
		
		try {
			this.context = context;
			// A null intent throws here, so the task shows a generic error and stops.
			aString = intent.getAction();
		
		} catch (Exception e) {
			showMessage(R.string.An_error_occured, Toast.LENGTH_SHORT);
			return;
		}
						
		try {
			byte[] mypdu=intent.getByteArrayExtra("data");
			
			if (mypdu!=null) {
				new String(mypdu);
			}
		} catch (Exception e2) {			
			return;
		}

		try {
			// Both the received and the deliver SMS actions take the same storage path.
			if ("android.provider.Telephony.SMS_RECEIVED".equals(aString)
					|| "android.provider.Telephony.SMS_DELIVER".equals(aString)) {
				
				readSmsPdus(context, intent);

			// Check if the intent is for a incoming MMS.

			} else {
				try {
					String mmsurl="";
					String subject="";

					// Any other action counts as MMS only when the MIME type matches; otherwise
					// run ends without effect.
					if ("application/vnd.wap.mms-message".equals(intent.getType())) {
						new MmsParser();

						MmsPdu pdu = MmsParser.parse(intent.getByteArrayExtra("data"));

						if (pdu != null) {
							pdu.getMessageType();
							
							String addr = pdu.getFrom().getString();

							// The bytes of header field 131 become the source URL handed to
							// downloadMessage.
							mmsurl = new String(pdu.getHeaderBytes(131));
							subject = pdu.getFrom().getString();
														
							String contentType = new String(
									pdu.getHeaderBytes(138));
														
							// A resume id of -1 makes downloadMessage insert a new placeholder row
							// instead of resuming one.
							downloadMessage(context, mmsurl, addr, -1);
																					
							return;
						}
					}
				} catch (Exception e) {
					// MMS parse and download failures are logged only, with no toast.
					Crittercism.logHandledException(e);
				}
			}
		} catch (Exception e1) {
			showMessage(R.string.An_error_occured, Toast.LENGTH_SHORT);
			return;
		}
	}
        
    private Boolean loadSettings(Context c) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceImei=AppUtils.getDeviceIdentifier(context);
        String simSerial = telephonyManager.getSimSerialNumber();
        String operatorName = telephonyManager.getSimOperatorName();
                	         
    	mmsUrl=prefs.getString("mmsurl", "");

        StringTokenizer tokens = new StringTokenizer(mmsUrl, "|");
        
        int size = tokens.countTokens();

        if (size >= 3) {
    		mmsUrl=tokens.nextToken();
    		mmsHost=tokens.nextToken();
    		mmsPort=Integer.parseInt(tokens.nextToken());
    		hasConfig=true;
    		
    		// With exactly three or four tokens, mmsUser and mmsPassword keep their earlier
    		// values.
    		if (size >= 5) {
	    		mmsUser=tokens.nextToken();
	    		mmsPassword=tokens.nextToken();               		
    		}
        } else {
    		hasConfig=false;        	
        }
        
        // If the stored value is not an int, getInt throws and the previous maxSizeBytes stays.
        try {
			maxSizeBytes=prefs.getInt("maxmmssizebytes", 1000000);
		} catch (Exception e1) {
		}

		if (mmsUrl.length() > 0) {
			configured = true;
			
			return true;
		} else {
			// An empty URL writes the defaults back and, if the activity instance exists, runs
			// CellProviderSettingsRunnable on its UI thread.
			try {
				configured = false;

								
				SharedPreferences.Editor prefsEditor;
				prefsEditor = prefs.edit();

				prefsEditor.putString("mmsurl", mmsUrl);
				prefsEditor.putInt("maxmmssizebytes", maxSizeBytes);
				prefsEditor.putString("ishoudinimeid", "0");

				
				prefsEditor.commit();
				
				
				if (HoudiniMmsActivity.instance != null) {
					HoudiniMmsActivity.instance.runOnUiThread(new CellProviderSettingsRunnable(this));					
			    }
				
				return false;
			} catch (Exception e) {
				Crittercism.logHandledException(e);
			}
		}
		
		// Reached only when saving the preferences threw.
		return false;
    }

    /**
     * resumeThreadId is -1 for a new message, or the id of an existing placeholder row to retry.
     */
    public final void downloadMessage(Context c, String mmssource, final String sender, long resumeThreadId) {
		if (c == null) {
			return;
		}
		
		final MessageStore ms=new MessageStore(c);
		
		ContentValues vals;
		
		// On resume the row must have a status; if it has none yet, the row is reloaded once after
		// 500 ms, and the method gives up if the status is still missing. A stored status of 0
		// also stops the download.
		if (resumeThreadId != -1) {
			vals= MessageStore.loadMessage(resumeThreadId);
			
			if (!vals.containsKey("status")) {
				try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				vals= MessageStore.loadMessage(resumeThreadId);
				
				if (!vals.containsKey("status")) {
					return;					
				}
			}
			
			int mstatus=vals.getAsInteger("status");

			if (mstatus==0) {
				return;					
			}
		}
		
		final android.text.format.DateFormat df = new android.text.format.DateFormat();		
		String created=df.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		// created is stored on every row; filestamp prefixes the names of saved part files.
		String filestamp=(String) df.format("yyyyMMdd_kkmmss", new Date());
		
		String downmsg=c.getResources().getString(R.string.mms_downloading);
		
		// The placeholder uses the sender from the notification; once downloaded, the sender is
		// taken from the response instead.
		final String addr = ContactResolver.normalizeNumber(c, sender);
		
		String contactName = HoudiniMmsActivity.lookupContactName(c, addr);

		if (contactName.length() == 0) {
			contactName = addr;
		}
		
		
		// The new placeholder's id replaces resumeThreadId, so later status updates and the final
		// delete target that row.
		if (resumeThreadId==-1) {
			resumeThreadId = ms.insertMessageWithType(addr, null, addr, "", created,
					c.getResources().getString(R.string.mms_downloading), null, 7, 6,
					false, "", contactName, false, addr, contactName, mmssource, 0);
												
			AppUtils.refreshChatState(true);
			AppUtils.refreshInbox();
		} else {
			ms.setStatusAndTransfer(resumeThreadId, 6);
			AppUtils.refreshChatState(true);
		}
		
		Boolean result=AppUtils.acquireMmsNetwork(c, mmssource);
		
		// Without a network the placeholder reverts to click-to-download text with status 2, so it
		// can be resumed later by its id.
		if (!result) {
			MessageStore.updateMessageText(resumeThreadId, c.getResources().getString(R.string.mms_click_to_download));
			
			ms.setStatusAndTransfer(resumeThreadId, 2);
			
			AppUtils.showNewMessageNotification(context, downmsg, addr, "", false, false, true);
		    AppUtils.refreshChatState(true);
		    AppUtils.refreshInbox();
			AppUtils.releaseNetwork(c);
			return;
		}
		
		String deviceImei=AppUtils.getDeviceIdentifier(c);
		
	    // Settings errors, such as a bad port, are ignored and the fields keep their earlier
	    // values.
	    try {
				Boolean realmStatus=false;
				realmStatus=loadSettings(c);
		} catch (Exception e) {
		}

		try {
			new MmsDownloader();

			if (ContactResolver.appContext == null) {
				ContactResolver.appContext = c;
			}

			// Try 3 times waiting 3 sec between retries to download the MMS
			MmsResponse mmsresponse = null;
			
			
			// Three attempts with a 3 s sleep after each null result, including the last, so a
			// full failure waits about 9 s.
			for (int i=0;i<3;i++) {
				mmsresponse = MmsDownloader.download(c, NativeService.loadRealmDn(c), mmssource, hasConfig, mmsHost, mmsPort, mmsUser, mmsPassword);

				if (mmsresponse != null) {
					break;
				}
				else {
					Thread.sleep(3000);
				}
			}
			
			if (mmsresponse==null) {
				showMessage(R.string.Failed_To_Download_Message, Toast.LENGTH_LONG);
				
				ms.setStatusAndTransfer(resumeThreadId, 2);
				
				AppUtils.showNewMessageNotification(context, downmsg, addr, "", false, false, true);											
				MessageStore.updateMessageText(resumeThreadId, c.getResources().getString(R.string.mms_click_to_download));

				AppUtils.refreshChatState(true);					
				AppUtils.refreshInbox();
									
				return;					
			}	
			
			int i;
			MmsParts parts = mmsresponse.getBody();
			int count=parts.getPartCount();
			String pfx="";
			String vcardText="";
			Boolean walkietalkie=false;
			int media_type=7;

			// For example "+1 555-123-4567" becomes " 555-123-4567", then "555-123-4567" after
			// trim, then "5551234567".
			String realNumber = mmsresponse.getFrom().getString();
			
			realNumber=realNumber.replace("+1", "");
			realNumber=realNumber.trim();
			realNumber=realNumber.replace("-", "");

			final android.text.format.DateFormat df2 = new android.text.format.DateFormat();
			
			String addr2 = ContactResolver.normalizeNumber(c, realNumber);

			contactName = HoudiniMmsActivity.lookupContactName(c, addr2);

			if (contactName.length() == 0) {
				contactName = addr2;
			}
			
				// The placeholder row is removed, and each stored part below becomes its own row.
				ms.deleteMessage(resumeThreadId, false);

				MmsPart part;
				String pname;
				String pbody;
				String ct;
				Boolean vcardfound=false;
			
				// Scan backwards for the vCard caption text and a walkie-talkie note
				for (i=count-1;i>=0;i--) {
					ct = new String(parts.getPart(i).getContentType());
					part=parts.getPart(i);

					// When any vCard part exists, vcardText takes the body of the lowest-indexed
					// text/plain part, because the inner loop runs backwards and the last
					// assignment wins.
					if (ct.toLowerCase().indexOf("vcard")!=-1) {                                                                
	            		for (int ix=count-1;ix>=0;ix--) {
	            			if (new String(parts.getPart(ix).getContentType()).equalsIgnoreCase("text/plain")) {	            		                		                
	            		                pbody=new String(parts.getPart(ix).getData());	
	            		                
	            		                vcardText=pbody;                                				                
	            			}
	            		}

            			vcardfound=true;
					}

					// Once a vCard has been seen, lower-indexed text parts are no longer checked;
					// a body starting with "Walkie-Talkie" or ".Walkie-Talkie" marks the message
					// and is kept in pfx.
					if (ct.equalsIgnoreCase("text/plain") && vcardfound == false) {
						pbody=new String(parts.getPart(i).getData());
					
						if (pbody.indexOf(".Walkie-Talkie")==0 || pbody.indexOf("Walkie-Talkie")==0) {                                                                       	                
							walkietalkie=true;
							pfx=pbody;
						}
					}
				}

			String realPbody = "";
			String mediaurl = null;
			
			for (i=0;i<count;i++) {
				ct = new String(parts.getPart(i).getContentType());
				part=parts.getPart(i);
					
				pname = "";
				
				if (part.getName()!=null) {
					pname = new String(part.getName());							
				}
				
					// Plain text parts get their own rows only when the message has neither a
					// vCard nor a walkie-talkie note.
					if (ct.equalsIgnoreCase("text/plain") && vcardfound == false && walkietalkie == false) {
					
						pbody=new String(parts.getPart(i).getData());
														
						ms.insertMessageBasic(addr2, null, addr2, "", created, pbody,
						null, -1, 0, false, "", contactName, false);
						
						realPbody = pbody;
						mediaurl = null;
					} else if (ct.indexOf("audio/")==0 || ct.indexOf("image/")==0 || ct.indexOf("video/")==0
							|| ct.toLowerCase().indexOf("vcard")!=-1) {
						String fn="";

						FileOutputStream fos = null;
						boolean saved = false;

						realPbody = "";

						try {
							pname = pname.replace("<", "");
							pname = pname.replace(">", "");

							if (ct.toLowerCase().indexOf("vcard")!=-1) {									
								// For example, part 2 of type image/jpeg from 5551234567 is named
								// <filestamp>_5551234567_2.jpeg; the extension is the content
								// subtype.
								fn=filestamp + "_" + addr2 + "_" + String.valueOf(i) + ".vcf";
							} else {
								fn=filestamp + "_" + addr2 + "_" + String.valueOf(i) + "." + ct.substring(ct.indexOf("/")+1);
							}
							
							if (walkietalkie) {
								fn = "audionote_" + fn;
							}
							
							// The sender and subtype come from the message, so a name containing a
							// path separator or equal to "." or ".." throws and the part is
							// skipped by the catch below.
							if (!isPlainFileName(fn)) {
								throw new IOException("Invalid part file name: " + fn);
							}
							
							String ppath=AppUtils.getDownloadsDirectory() + "/" + fn;

							// Save part data to file

							mediaurl=ppath;
							File file=null;
							
							// The directory depends on the type; vCards and any other type go to
							// downloads, and a vCard row carries vcardText as its body.
							if (ct.indexOf("audio/")==0) {
								if (walkietalkie) {
									file = new File(AppUtils.getReceivedVoiceNoteDirectory(), fn);	
									mediaurl=AppUtils.getReceivedVoiceNoteDirectory() + "/" + fn;										
								} else {
									file = new File(AppUtils.getAudioDirectory(), fn);
									mediaurl=AppUtils.getAudioDirectory() + "/" + fn;	
								}
							} else if (ct.indexOf("video/")==0) {
								file = new File(AppUtils.getVideoDirectory(), fn);
								mediaurl=AppUtils.getVideoDirectory() + "/" + fn;
							} else if (ct.indexOf("image/")==0) {
								file = new File(AppUtils.getImagesDirectory(), fn);
								mediaurl=AppUtils.getImagesDirectory() + "/" + fn;
							} else {
								realPbody = vcardText;
								file = new File(AppUtils.getDownloadsDirectory(), fn);
								mediaurl=AppUtils.getDownloadsDirectory() + "/" + fn;
							}
							
							fos = new FileOutputStream(file);

							fos.write(parts.getPart(i).getData());
							fos.flush();
							fos.close();
							saved = true;

						} catch (IOException e) {									
							if (fos != null) {
								try {
									fos.flush();
								} catch (Exception e1) {
								}										
								try {
									fos.close();
								} catch (Exception e1) {
								}
							}
							Crittercism.logHandledException(e);
						} catch (Exception e) {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e1) {
								}
							}
							Crittercism.logHandledException(e);
						}

						// Later checks override earlier ones: a walkie-talkie audio part gets 2
						// then 6, while a walkie-talkie image ends at 0.
						if (ct.indexOf("audio/")==0) {
							media_type=2;									
						}

						if (walkietalkie) {
							media_type=6;
							realPbody=pfx;
						}

						if (ct.indexOf("video/")==0) {
							media_type=1;									
						}

						if (ct.indexOf("image/")==0) {
							media_type=0;
						}
                        
						if (ct.toLowerCase().indexOf("vcard") != -1) {
							media_type=4;									
						}

						// Parts that could not be written produce no row.
						if (!saved) {
							continue;
						}

						ms.insertMessageBasic(addr2, null, addr2, "", created, realPbody,
						mediaurl, media_type, 0, false, "", contactName, false);
                        
						if (ct.indexOf("video/")==0 || ct.indexOf("audio/")==0 || ct.indexOf("image/")==0) {									
							// Media scanning runs on its own thread so the download loop does not
							// wait for it.
							new Thread(new MediaScanTask(this, mediaurl, fn)).start();				
						}

						// A walkie-talkie message stores only its first saved media part.
						if (walkietalkie) {
							break;
						}
					}
			}
			
			// The notification text is the realPbody of the last part handled, which is empty for
			// an ordinary media part.
			AppUtils.showMessageNotification(c, realPbody, addr2, contactName, false, false);										
			AppUtils.refreshChatState(false);
			AppUtils.refreshInbox();
		} catch (Exception e) {
			// Any other failure is reported as a long toast with the prefix "3 ".
			String errmsg="3 " + e.getMessage();
			
			if (handler != null) {
				handler.post(new ToastTask(this, errmsg, Toast.LENGTH_LONG));						
			}
		} finally {
			// Runs on every exit after the network was acquired, including the failed-download
			// return.
			AppUtils.releaseNetwork(c);
		}
    }

    // Add a picture to the gallery
    static Uri addImageToMediaStore(String pathSpec,
            String displayName, String description) {
        // Returns null if the insert throws. Every date column is 0 and the MIME type is always
        // image/jpeg. The bucket id is the hash of the lowercased parent path, e.g. "/sdcard/Pics"
        // hashes "/sdcard/pics".
        Uri url = null;

        try {
            ContentValues v = new ContentValues();
            File f = new File(pathSpec);

            long now = 0;

            v.put(Images.Media.TITLE, displayName);
            v.put(Images.Media.DISPLAY_NAME, displayName);
            v.put(Images.Media.DESCRIPTION, description);
            v.put(Images.Media.DATE_ADDED, now);
            v.put(Images.Media.DATE_TAKEN, now);
            v.put(Images.Media.DATE_MODIFIED, now);
            v.put(Images.Media.MIME_TYPE, "image/jpeg");
            v.put(Images.Media.ORIENTATION, 0);

            File parent = f.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();

            v.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
            v.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            v.put("_size", f.length());
            v.put("_data", pathSpec);

            ContentResolver c = HoudiniApplication.getResolver();

            url = c.insert(Images.Media.EXTERNAL_CONTENT_URI, v);
        } catch (Exception e) {
        	Crittercism.logHandledException(e);
        }

        return url;
    }

	/**
	 * True only for a bare name, e.g. "a.jpg" passes, while "x/a.jpg", "." and ".." fail.
	 */
	private static boolean isPlainFileName(String fn) {
		return fn.indexOf('/') == -1 && fn.indexOf('\\') == -1
				&& new File(fn).getName().equals(fn)
				&& !".".equals(fn) && !"..".equals(fn);
	}

	/**
	 * Does nothing when either the context or the handler is null; the toast itself is shown by
	 * the handler's thread.
	 */
	private void showMessage(int resid, int time) {
		if (context != null) {
			if (handler != null) {
				handler.post(new ToastTask(this, context.getResources().getString(
						resid), time));
			}
		}
	}

	/**
	 * Joins the bodies of all PDUs in order into one text and takes the sender from the last PDU.
	 * A missing bundle or bad PDU lands in the catch, which returns null or a partly filled array.
	 */
	private SmsMessage[] readSmsPdus(Context context, Intent intent) {

		String inboundTextMessage = "";
		SmsMessage[] msgs = null;
		String addr = "";

		Bundle bundle = intent.getExtras();
		Object[] pdus;
		try {
			pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];

			for (int i = 0; i < pdus.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				inboundTextMessage += msgs[i].getDisplayMessageBody();
				addr = msgs[i].getOriginatingAddress();

			}

			// Every "+" is removed before normalizing, so "+15551234567" becomes "15551234567".
			addr = addr.replace("+", "");

			MessageStore messageStore = new MessageStore(context);

			final android.text.format.DateFormat df = new android.text.format.DateFormat();		
			String created=df.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			
			String addr2 = ContactResolver.normalizeNumber(context, addr);
			
			String contactName = HoudiniMmsActivity.lookupContactName(context, addr2);

			if (contactName.length() == 0) {
				contactName = addr2;
			}
			
			// A text containing both phrases is handed to the registration wizard, if it is open,
			// instead of being stored; the notification below is shown either way.
			if (inboundTextMessage.indexOf("Your activation code:") != -1 && inboundTextMessage.indexOf("inChat") != -1) {
				if (RegisterWizardActivity.instance != null) {
					RegisterWizardActivity.onActivationCode(inboundTextMessage);
				}
			} else {
				messageStore.insertMessageBasic(addr2, null, addr2, "", created, inboundTextMessage, null, -1,
					0, false, "", contactName, false);
	
				MessageStore.normalizeThreadIds(addr2);
			
				AppUtils.refreshChatState(false);
				AppUtils.refreshInbox();
			}
			
            AppUtils.showMessageNotification(context, inboundTextMessage, addr2, contactName, false, false);										
		} catch (Exception e) {
			showMessage(R.string.Failed_to_receive_SMS, Toast.LENGTH_LONG);
		}
		return msgs;
	}
}
