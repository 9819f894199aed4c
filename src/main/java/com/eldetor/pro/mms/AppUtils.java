package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.pjsip.pjsua.pjsip_inv_state;

/**
 * All members are static and the class is final, so every field below is process-wide state seen
 * by all callers; apart from the blocks synchronized on networkLock, no field access is
 * coordinated between threads.
 */
public final class AppUtils {
	/**
	 * True while Wi-Fi has been switched off by acquireMmsNetwork and is still owed a switch-back;
	 * restoreDefaultNetwork turns Wi-Fi on when it is set and then clears it, and
	 * acquireMmsNetwork re-reads the radio only while it is false.
	 */
	public static boolean wifiWasEnabled = false;	
	/**
	 * Text emoticon to image file name under the emoji asset folder. applyEmoji walks this map in
	 * HashMap order and keeps the first key that matches at a position, so no ordering between
	 * keys can be relied on.
	 */
	private static final HashMap emoticonImages = new HashMap();
	/**
	 * ISO two-letter country code in upper case to its calling code as an Integer. Several
	 * countries share a value (US, CA and PR all map to 1, RU and KZ to 7), so a reverse lookup by
	 * value cannot tell them apart.
	 */
	private static final HashMap countryCallingCodes = new HashMap();
	/**
	 * Calling-code strings to short-code lengths. shortCodeLength looks keys up with its
	 * upper-cased argument, so only these digit strings hit; anything else falls back to 11.
	 */
	private static final HashMap shortCodeLengths = new HashMap();
	
	public static final HashMap emojiAliasMap = new HashMap();
	public static final HashMap emojiCodeMap = new HashMap();
	public static final HashMap emojiIndexMap = new HashMap();	
	public static final HashMap emojiTextMap = new HashMap();
	public static final HashMap emojiUnicodeMap = new HashMap();
	
	/**
	 * Emoji code points for five picker categories, stored as Integers in insertion order by the
	 * static initializer. Images are found by a code point's lower-case hex form, so an entry can
	 * be drawn only when a matching png exists in the emoji assets.
	 */
	public static final ArrayList faceEmojiCodes = new ArrayList();
	public static final ArrayList natureEmojiCodes = new ArrayList();
	public static final ArrayList placeEmojiCodes = new ArrayList();
	public static final ArrayList objectEmojiCodes = new ArrayList();
	public static final ArrayList symbolEmojiCodes = new ArrayList();
	
	private static WifiInfo savedWifiInfo = null;
	
	/**
	 * Flags shared across screens and services, none of them synchronized; isChatOpen gates
	 * refreshChat and refreshChatState below.
	 */
	public static boolean isSyncing = false;
	public static boolean isChatOpen = false;
	public static boolean isEmojiEnabled = false;
	public static boolean isMmsEnabled = false;	
	/**
	 * Caller number of the last posted message notification, with spaces and dashes already
	 * removed by showNewMessageNotification.
	 */
	public static String lastNotifiedNumber = "";
	/**
	 * The one player used for notification sounds; showNewMessageNotification stops the previous
	 * one before creating a new player, so two alerts do not overlap.
	 */
	public static MediaPlayer ringtonePlayer = null;
	public static boolean eulaShown = false;
	public static boolean isRegistering = false;	
	public static boolean isBusy = false;
	/**
	 * Pool of at most three ToneGenerators reused round-robin by nextToneGenerator; toneIndex is
	 * the slot handed out last.
	 */
	private static ArrayList toneGenerators = new ArrayList();
	private static int toneIndex = 0;
	/**
	 * Count of callers holding the MMS network route. Read and written only inside
	 * synchronized(networkLock), the lock acquireMmsNetwork and releaseNetwork share.
	 */
	private static int networkUsers = 0;	
	private static Object networkLock = new Object();
	static int lastCallState = -2;
	/**
	 * Optional application context; the roaming methods broadcast through it when set and fall
	 * back to HoudiniApplication.getAppContext() when it is null, and generateTestMessages opens
	 * its MessageStore with it.
	 */
	public static Context appContext = null;
	/**
	 * Receivers for the call-in-progress notification's "click" broadcasts.
	 * showCallInProgressNotification registers a fresh pair after unregistering any old one;
	 * clearCallNotification unregisters and nulls them.
	 */
	static BroadcastReceiver clickReceiver = null;	
	private static BroadcastReceiver hangupReceiver = null;
	/**
	 * Projection for the carriers table used by getMmscUrls and getMmsApnSettings on API levels
	 * above 16; the older path queries all columns instead.
	 */
	private static final String[] carrierColumns = {"type", "mmsc", "mmsproxy", "mmsport"};

	static {
		// The static initializer runs once at class load and fills every table before any method
		// can read it, in this order: calling codes, short-code lengths, emoticons, then the five
		// emoji lists.
		countryCallingCodes.put("AF", 93);
		countryCallingCodes.put("AL", 355);
		countryCallingCodes.put("DZ", 213);
		countryCallingCodes.put("AS", 1684);
		countryCallingCodes.put("AD", 376);
		countryCallingCodes.put("AO", 244);
		countryCallingCodes.put("AI", 1264);
		countryCallingCodes.put("AQ", 672);
		countryCallingCodes.put("AG", 1268);
		countryCallingCodes.put("AR", 54);
		countryCallingCodes.put("AM", 374);
		countryCallingCodes.put("AW", 297);
		countryCallingCodes.put("AU", 61);
		countryCallingCodes.put("AT", 43);
		countryCallingCodes.put("AZ", 994);
		countryCallingCodes.put("BS", 1242);
		countryCallingCodes.put("BH", 973);
		countryCallingCodes.put("BD", 880);
		countryCallingCodes.put("BB", 1246);
		countryCallingCodes.put("BY", 375);
		countryCallingCodes.put("BE", 32);
		countryCallingCodes.put("BZ", 501);
		countryCallingCodes.put("BJ", 229);
		countryCallingCodes.put("BM", 1441);
		countryCallingCodes.put("BT", 975);
		countryCallingCodes.put("BO", 591);
		countryCallingCodes.put("BA", 387);
		countryCallingCodes.put("BW", 267);
		countryCallingCodes.put("BR", 55);
		countryCallingCodes.put("VG", 1284);
		countryCallingCodes.put("BN", 673);
		countryCallingCodes.put("BG", 359);
		countryCallingCodes.put("BF", 226);
		countryCallingCodes.put("MM", 95);
		countryCallingCodes.put("BI", 257);
		countryCallingCodes.put("KH", 855);
		countryCallingCodes.put("CM", 237);
		countryCallingCodes.put("CA", 1);
		countryCallingCodes.put("CV", 238);
		countryCallingCodes.put("KY", 1345);
		countryCallingCodes.put("CF", 236);
		countryCallingCodes.put("TD", 235);
		countryCallingCodes.put("CL", 56);
		countryCallingCodes.put("CN", 86);
		countryCallingCodes.put("CX", 61);
		countryCallingCodes.put("CC", 61);
		countryCallingCodes.put("CO", 57);
		countryCallingCodes.put("KM", 269);
		countryCallingCodes.put("CK", 682);
		countryCallingCodes.put("CR", 506);
		countryCallingCodes.put("HR", 385);
		countryCallingCodes.put("CU", 53);
		countryCallingCodes.put("CY", 357);
		countryCallingCodes.put("CZ", 420);
		countryCallingCodes.put("CD", 243);
		countryCallingCodes.put("DK", 45);
		countryCallingCodes.put("DJ", 253);
		countryCallingCodes.put("DM", 1767);
		countryCallingCodes.put("DO", 1809);
		countryCallingCodes.put("EC", 593);
		countryCallingCodes.put("EG", 20);
		countryCallingCodes.put("SV", 503);
		countryCallingCodes.put("GQ", 240);
		countryCallingCodes.put("ER", 291);
		countryCallingCodes.put("EE", 372);
		countryCallingCodes.put("ET", 251);
		countryCallingCodes.put("FK", 500);
		countryCallingCodes.put("FO", 298);
		countryCallingCodes.put("FJ", 679);
		countryCallingCodes.put("FI", 358);
		countryCallingCodes.put("FR", 33);
		countryCallingCodes.put("PF", 689);
		countryCallingCodes.put("GA", 241);
		countryCallingCodes.put("GM", 220);
		countryCallingCodes.put("GE", 995);
		countryCallingCodes.put("DE", 49);
		countryCallingCodes.put("GH", 233);
		countryCallingCodes.put("GI", 350);
		countryCallingCodes.put("GR", 30);
		countryCallingCodes.put("GL", 299);
		countryCallingCodes.put("GD", 1473);
		countryCallingCodes.put("GU", 1671);
		countryCallingCodes.put("GT", 502);
		countryCallingCodes.put("GN", 224);
		countryCallingCodes.put("GW", 245);
		countryCallingCodes.put("GY", 592);
		countryCallingCodes.put("HT", 509);
		countryCallingCodes.put("VA", 39);
		countryCallingCodes.put("HN", 504);
		countryCallingCodes.put("HK", 852);
		countryCallingCodes.put("HU", 36);
		countryCallingCodes.put("IS", 354);
		countryCallingCodes.put("IN", 91);
		countryCallingCodes.put("ID", 62);
		countryCallingCodes.put("IR", 98);
		countryCallingCodes.put("IQ", 964);
		countryCallingCodes.put("IE", 353);
		countryCallingCodes.put("IM", 44);
		countryCallingCodes.put("IL", 972);
		countryCallingCodes.put("IT", 39);
		countryCallingCodes.put("CI", 225);
		countryCallingCodes.put("JM", 1876);
		countryCallingCodes.put("JP", 81);
		countryCallingCodes.put("JO", 962);
		countryCallingCodes.put("KZ", 7);
		countryCallingCodes.put("KE", 254);
		countryCallingCodes.put("KI", 686);
		countryCallingCodes.put("KW", 965);
		countryCallingCodes.put("KG", 996);
		countryCallingCodes.put("LA", 856);
		countryCallingCodes.put("LV", 371);
		countryCallingCodes.put("LB", 961);
		countryCallingCodes.put("LS", 266);
		countryCallingCodes.put("LR", 231);
		countryCallingCodes.put("LY", 218);
		countryCallingCodes.put("LI", 423);
		countryCallingCodes.put("LT", 370);
		countryCallingCodes.put("LU", 352);
		countryCallingCodes.put("MO", 853);
		countryCallingCodes.put("MK", 389);
		countryCallingCodes.put("MG", 261);
		countryCallingCodes.put("MW", 265);
		countryCallingCodes.put("MY", 60);
		countryCallingCodes.put("MV", 960);
		countryCallingCodes.put("ML", 223);
		countryCallingCodes.put("MT", 356);
		countryCallingCodes.put("MH", 692);
		countryCallingCodes.put("MR", 222);
		countryCallingCodes.put("MU", 230);
		countryCallingCodes.put("YT", 262);
		countryCallingCodes.put("MX", 52);
		countryCallingCodes.put("FM", 691);
		countryCallingCodes.put("MD", 373);
		countryCallingCodes.put("MC", 377);
		countryCallingCodes.put("MN", 976);
		countryCallingCodes.put("ME", 382);
		countryCallingCodes.put("MS", 1664);
		countryCallingCodes.put("MA", 212);
		countryCallingCodes.put("MZ", 258);
		countryCallingCodes.put("NA", 264);
		countryCallingCodes.put("NR", 674);
		countryCallingCodes.put("NP", 977);
		countryCallingCodes.put("NL", 31);
		countryCallingCodes.put("AN", 599);
		countryCallingCodes.put("NC", 687);
		countryCallingCodes.put("NZ", 64);
		countryCallingCodes.put("NI", 505);
		countryCallingCodes.put("NE", 227);
		countryCallingCodes.put("NG", 234);
		countryCallingCodes.put("NU", 683);
		countryCallingCodes.put("KP", 850);
		countryCallingCodes.put("MP", 1670);
		countryCallingCodes.put("NO", 47);
		countryCallingCodes.put("OM", 968);
		countryCallingCodes.put("PK", 92);
		countryCallingCodes.put("PW", 680);
		countryCallingCodes.put("PA", 507);
		countryCallingCodes.put("PG", 675);
		countryCallingCodes.put("PY", 595);
		countryCallingCodes.put("PE", 51);
		countryCallingCodes.put("PH", 63);
		countryCallingCodes.put("PN", 870);
		countryCallingCodes.put("PL", 48);
		countryCallingCodes.put("PT", 351);
		countryCallingCodes.put("PR", 1);
		countryCallingCodes.put("QA", 974);
		countryCallingCodes.put("CG", 242);
		countryCallingCodes.put("RO", 40);
		countryCallingCodes.put("RU", 7);
		countryCallingCodes.put("RW", 250);
		countryCallingCodes.put("BL", 590);
		countryCallingCodes.put("SH", 290);
		countryCallingCodes.put("KN", 1869);
		countryCallingCodes.put("LC", 1758);
		countryCallingCodes.put("MF", 1599);
		countryCallingCodes.put("VC", 1784);
		countryCallingCodes.put("WS", 685);
		countryCallingCodes.put("SM", 378);
		countryCallingCodes.put("ST", 239);
		countryCallingCodes.put("SA", 966);
		countryCallingCodes.put("SN", 221);
		countryCallingCodes.put("RS", 381);
		countryCallingCodes.put("SC", 248);
		countryCallingCodes.put("SL", 232);
		countryCallingCodes.put("SG", 65);
		countryCallingCodes.put("SK", 421);
		countryCallingCodes.put("SI", 386);
		countryCallingCodes.put("SB", 677);
		countryCallingCodes.put("SO", 252);
		countryCallingCodes.put("ZA", 27);
		countryCallingCodes.put("KR", 82);
		countryCallingCodes.put("ES", 34);
		countryCallingCodes.put("LK", 94);
		countryCallingCodes.put("SD", 249);
		countryCallingCodes.put("SR", 597);
		countryCallingCodes.put("SZ", 268);
		countryCallingCodes.put("SE", 46);
		countryCallingCodes.put("CH", 41);
		countryCallingCodes.put("SY", 963);
		countryCallingCodes.put("TW", 886);
		countryCallingCodes.put("TJ", 992);
		countryCallingCodes.put("TZ", 255);
		countryCallingCodes.put("TH", 66);
		countryCallingCodes.put("TL", 670);
		countryCallingCodes.put("TG", 228);
		countryCallingCodes.put("TK", 690);
		countryCallingCodes.put("TO", 676);
		countryCallingCodes.put("TT", 1868);
		countryCallingCodes.put("TN", 216);
		countryCallingCodes.put("TR", 90);
		countryCallingCodes.put("TM", 993);
		countryCallingCodes.put("TC", 1649);
		countryCallingCodes.put("TV", 688);
		countryCallingCodes.put("UG", 256);
		countryCallingCodes.put("UA", 380);
		countryCallingCodes.put("AE", 971);
		countryCallingCodes.put("GB", 44);
		countryCallingCodes.put("US", 1);
		countryCallingCodes.put("UY", 598);
		countryCallingCodes.put("VI", 1340);
		countryCallingCodes.put("UZ", 998);
		countryCallingCodes.put("VU", 678);
		countryCallingCodes.put("VE", 58);
		countryCallingCodes.put("VN", 84);
		countryCallingCodes.put("WF", 681);
		countryCallingCodes.put("YE", 967);
		countryCallingCodes.put("ZM", 260);
		countryCallingCodes.put("ZW", 263);
		countryCallingCodes.put("MQ", 596);
		countryCallingCodes.put("NF", 672);
		// Keyed by calling code rather than by ISO country code, unlike the table above.
		shortCodeLengths.put("376", 9);
		shortCodeLengths.put("297", 10);
		shortCodeLengths.put("247", 9);
		shortCodeLengths.put("65", 10);
		// File names are code points in lower-case hex plus .png, the same naming applyEmoji uses
		// for its second pass.
		emoticonImages.put(":-)", "1f600.png");
		emoticonImages.put(":-(", "1f620.png");
		emoticonImages.put(":-P", "1f61b.png");
		emoticonImages.put(";-)", "1f609.png");
		emoticonImages.put("=-O", "1f62f.png");
		emoticonImages.put(":-*", "1f61a.png");
		emoticonImages.put(":O", "1f601.png");
		emoticonImages.put("B-)", "1f60e.png");
		emoticonImages.put(":-$", "1f4b5.png");
		emoticonImages.put(":-!", "1f630.png");
		emoticonImages.put(":-[", "1f60b.png");
		emoticonImages.put("O:-)", "1f607.png");
		emoticonImages.put(":-\\", "1f615.png");
		emoticonImages.put(":'(", "1f62a.png");
		emoticonImages.put(":-X", "1f636.png");
		emoticonImages.put(":-D", "1f603.png");
		emoticonImages.put("o_O", "1f60f.png");
		// The ArrayLists keep the order in which these values are added.
		faceEmojiCodes.add(128516);
		faceEmojiCodes.add(128515);
		faceEmojiCodes.add(128512);
		faceEmojiCodes.add(128522);
		faceEmojiCodes.add(9786);
		faceEmojiCodes.add(128521);
		faceEmojiCodes.add(128525);
		faceEmojiCodes.add(128536);
		faceEmojiCodes.add(128538);
		faceEmojiCodes.add(128535);
		faceEmojiCodes.add(128537);
		faceEmojiCodes.add(128540);
		faceEmojiCodes.add(128541);
		faceEmojiCodes.add(128539);
		faceEmojiCodes.add(128563);
		faceEmojiCodes.add(128513);
		faceEmojiCodes.add(128532);
		faceEmojiCodes.add(128524);
		faceEmojiCodes.add(128530);
		faceEmojiCodes.add(128542);
		faceEmojiCodes.add(128547);
		faceEmojiCodes.add(128546);
		faceEmojiCodes.add(128514);
		faceEmojiCodes.add(128557);
		faceEmojiCodes.add(128554);
		faceEmojiCodes.add(128549);
		faceEmojiCodes.add(128560);
		faceEmojiCodes.add(128517);
		faceEmojiCodes.add(128531);
		faceEmojiCodes.add(128553);
		faceEmojiCodes.add(128555);
		faceEmojiCodes.add(128552);
		faceEmojiCodes.add(128561);
		faceEmojiCodes.add(128544);
		faceEmojiCodes.add(128545);
		faceEmojiCodes.add(128548);
		faceEmojiCodes.add(128534);
		faceEmojiCodes.add(128518);
		faceEmojiCodes.add(128523);
		faceEmojiCodes.add(128567);
		faceEmojiCodes.add(128526);
		faceEmojiCodes.add(128564);
		faceEmojiCodes.add(128565);
		faceEmojiCodes.add(128562);
		faceEmojiCodes.add(128543);
		faceEmojiCodes.add(128550);
		faceEmojiCodes.add(128551);
		faceEmojiCodes.add(128520);
		faceEmojiCodes.add(128127);
		faceEmojiCodes.add(128558);
		faceEmojiCodes.add(128556);
		faceEmojiCodes.add(128528);
		faceEmojiCodes.add(128533);
		faceEmojiCodes.add(128559);
		faceEmojiCodes.add(128566);
		faceEmojiCodes.add(128519);
		faceEmojiCodes.add(128527);
		faceEmojiCodes.add(128529);
		faceEmojiCodes.add(128114);
		faceEmojiCodes.add(128115);
		faceEmojiCodes.add(128110);
		faceEmojiCodes.add(128119);
		faceEmojiCodes.add(128130);
		faceEmojiCodes.add(128118);
		faceEmojiCodes.add(128102);
		faceEmojiCodes.add(128103);
		faceEmojiCodes.add(128104);
		faceEmojiCodes.add(128105);
		faceEmojiCodes.add(128116);
		faceEmojiCodes.add(128117);
		faceEmojiCodes.add(128113);
		faceEmojiCodes.add(128124);
		faceEmojiCodes.add(128120);
		faceEmojiCodes.add(128570);
		faceEmojiCodes.add(128568);
		faceEmojiCodes.add(128571);
		faceEmojiCodes.add(128573);
		faceEmojiCodes.add(128572);
		faceEmojiCodes.add(128576);
		faceEmojiCodes.add(128575);
		faceEmojiCodes.add(128569);
		faceEmojiCodes.add(128574);
		faceEmojiCodes.add(128121);
		faceEmojiCodes.add(128122);
		faceEmojiCodes.add(128584);
		faceEmojiCodes.add(128585);
		faceEmojiCodes.add(128586);
		faceEmojiCodes.add(128128);
		faceEmojiCodes.add(128125);
		faceEmojiCodes.add(128169);
		faceEmojiCodes.add(128293);
		faceEmojiCodes.add(10024);
		faceEmojiCodes.add(127775);
		faceEmojiCodes.add(128171);
		faceEmojiCodes.add(128165);
		faceEmojiCodes.add(128162);
		faceEmojiCodes.add(128166);
		faceEmojiCodes.add(128167);
		faceEmojiCodes.add(128164);
		faceEmojiCodes.add(128168);
		faceEmojiCodes.add(128066);
		faceEmojiCodes.add(128064);
		faceEmojiCodes.add(128067);
		faceEmojiCodes.add(128069);
		faceEmojiCodes.add(128068);
		faceEmojiCodes.add(128077);
		faceEmojiCodes.add(128078);
		faceEmojiCodes.add(128076);
		faceEmojiCodes.add(128074);
		faceEmojiCodes.add(9994);
		faceEmojiCodes.add(9996);
		faceEmojiCodes.add(128075);
		faceEmojiCodes.add(9995);
		faceEmojiCodes.add(128080);
		faceEmojiCodes.add(128070);
		faceEmojiCodes.add(128071);
		faceEmojiCodes.add(128073);
		faceEmojiCodes.add(128072);
		faceEmojiCodes.add(128588);
		faceEmojiCodes.add(128591);
		faceEmojiCodes.add(128079);
		faceEmojiCodes.add(128170);
		faceEmojiCodes.add(128694);
		faceEmojiCodes.add(127939);
		faceEmojiCodes.add(128131);
		faceEmojiCodes.add(128107);
		faceEmojiCodes.add(128106);
		faceEmojiCodes.add(128108);
		faceEmojiCodes.add(128109);
		faceEmojiCodes.add(128143);
		faceEmojiCodes.add(128145);
		faceEmojiCodes.add(128111);
		faceEmojiCodes.add(128582);
		faceEmojiCodes.add(128581);
		faceEmojiCodes.add(128129);
		faceEmojiCodes.add(128587);
		faceEmojiCodes.add(128134);
		faceEmojiCodes.add(128135);
		faceEmojiCodes.add(128133);
		faceEmojiCodes.add(128112);
		faceEmojiCodes.add(128590);
		faceEmojiCodes.add(128589);
		faceEmojiCodes.add(128583);
		faceEmojiCodes.add(127913);
		faceEmojiCodes.add(128081);
		faceEmojiCodes.add(128082);
		faceEmojiCodes.add(128095);
		faceEmojiCodes.add(128094);
		faceEmojiCodes.add(128097);
		faceEmojiCodes.add(128096);
		faceEmojiCodes.add(128098);
		faceEmojiCodes.add(128085);
		faceEmojiCodes.add(128084);
		faceEmojiCodes.add(128090);
		faceEmojiCodes.add(128087);
		faceEmojiCodes.add(127933);
		faceEmojiCodes.add(128086);
		faceEmojiCodes.add(128088);
		faceEmojiCodes.add(128089);
		faceEmojiCodes.add(128188);
		faceEmojiCodes.add(128092);
		faceEmojiCodes.add(128093);
		faceEmojiCodes.add(128091);
		faceEmojiCodes.add(128083);
		faceEmojiCodes.add(127872);
		faceEmojiCodes.add(127746);
		faceEmojiCodes.add(128132);
		faceEmojiCodes.add(128155);
		faceEmojiCodes.add(128153);
		faceEmojiCodes.add(128156);
		faceEmojiCodes.add(128154);
		faceEmojiCodes.add(128148);
		faceEmojiCodes.add(128151);
		faceEmojiCodes.add(128147);
		faceEmojiCodes.add(128149);
		faceEmojiCodes.add(128150);
		faceEmojiCodes.add(128158);
		faceEmojiCodes.add(128152);
		faceEmojiCodes.add(128140);
		faceEmojiCodes.add(128139);
		faceEmojiCodes.add(128141);
		faceEmojiCodes.add(128142);
		faceEmojiCodes.add(128100);
		faceEmojiCodes.add(128101);
		faceEmojiCodes.add(128172);
		faceEmojiCodes.add(128099);
		faceEmojiCodes.add(128173);
		natureEmojiCodes.add(128054);
		natureEmojiCodes.add(128058);
		natureEmojiCodes.add(128049);
		natureEmojiCodes.add(128045);
		natureEmojiCodes.add(128057);
		natureEmojiCodes.add(128048);
		natureEmojiCodes.add(128056);
		natureEmojiCodes.add(128047);
		natureEmojiCodes.add(128040);
		natureEmojiCodes.add(128059);
		natureEmojiCodes.add(128055);
		natureEmojiCodes.add(128061);
		natureEmojiCodes.add(128046);
		natureEmojiCodes.add(128023);
		natureEmojiCodes.add(128053);
		natureEmojiCodes.add(128018);
		natureEmojiCodes.add(128052);
		natureEmojiCodes.add(128017);
		natureEmojiCodes.add(128024);
		natureEmojiCodes.add(128060);
		natureEmojiCodes.add(128039);
		natureEmojiCodes.add(128038);
		natureEmojiCodes.add(128036);
		natureEmojiCodes.add(128037);
		natureEmojiCodes.add(128035);
		natureEmojiCodes.add(128020);
		natureEmojiCodes.add(128013);
		natureEmojiCodes.add(128034);
		natureEmojiCodes.add(128027);
		natureEmojiCodes.add(128029);
		natureEmojiCodes.add(128028);
		natureEmojiCodes.add(128030);
		natureEmojiCodes.add(128012);
		natureEmojiCodes.add(128025);
		natureEmojiCodes.add(128026);
		natureEmojiCodes.add(128032);
		natureEmojiCodes.add(128031);
		natureEmojiCodes.add(128044);
		natureEmojiCodes.add(128051);
		natureEmojiCodes.add(128011);
		natureEmojiCodes.add(128004);
		natureEmojiCodes.add(128015);
		natureEmojiCodes.add(128000);
		natureEmojiCodes.add(128003);
		natureEmojiCodes.add(128005);
		natureEmojiCodes.add(128007);
		natureEmojiCodes.add(128009);
		natureEmojiCodes.add(128014);
		natureEmojiCodes.add(128016);
		natureEmojiCodes.add(128019);
		natureEmojiCodes.add(128021);
		natureEmojiCodes.add(128022);
		natureEmojiCodes.add(128001);
		natureEmojiCodes.add(128002);
		natureEmojiCodes.add(128050);
		natureEmojiCodes.add(128033);
		natureEmojiCodes.add(128010);
		natureEmojiCodes.add(128043);
		natureEmojiCodes.add(128042);
		natureEmojiCodes.add(128006);
		natureEmojiCodes.add(128008);
		natureEmojiCodes.add(128041);
		natureEmojiCodes.add(128062);
		natureEmojiCodes.add(128144);
		natureEmojiCodes.add(127800);
		natureEmojiCodes.add(127799);
		natureEmojiCodes.add(127808);
		natureEmojiCodes.add(127801);
		natureEmojiCodes.add(127803);
		natureEmojiCodes.add(127802);
		natureEmojiCodes.add(127809);
		natureEmojiCodes.add(127811);
		natureEmojiCodes.add(127810);
		natureEmojiCodes.add(127807);
		natureEmojiCodes.add(127806);
		natureEmojiCodes.add(127812);
		natureEmojiCodes.add(127797);
		natureEmojiCodes.add(127796);
		natureEmojiCodes.add(127794);
		natureEmojiCodes.add(127795);
		natureEmojiCodes.add(127792);
		natureEmojiCodes.add(127793);
		natureEmojiCodes.add(127804);
		natureEmojiCodes.add(127760);
		natureEmojiCodes.add(127774);
		natureEmojiCodes.add(127773);
		natureEmojiCodes.add(127770);
		natureEmojiCodes.add(127761);
		natureEmojiCodes.add(127762);
		natureEmojiCodes.add(127763);
		natureEmojiCodes.add(127764);
		natureEmojiCodes.add(127765);
		natureEmojiCodes.add(127766);
		natureEmojiCodes.add(127767);
		natureEmojiCodes.add(127768);
		natureEmojiCodes.add(127772);
		natureEmojiCodes.add(127771);
		natureEmojiCodes.add(127769);
		natureEmojiCodes.add(127757);
		natureEmojiCodes.add(127758);
		natureEmojiCodes.add(127759);
		natureEmojiCodes.add(127755);
		natureEmojiCodes.add(127756);
		natureEmojiCodes.add(11088);
		natureEmojiCodes.add(9728);
		natureEmojiCodes.add(9925);
		natureEmojiCodes.add(9729);
		natureEmojiCodes.add(9889);
		natureEmojiCodes.add(9748);
		natureEmojiCodes.add(10052);
		natureEmojiCodes.add(9924);
		natureEmojiCodes.add(127744);
		natureEmojiCodes.add(127745);
		natureEmojiCodes.add(127752);
		natureEmojiCodes.add(127754);
		placeEmojiCodes.add(127968);
		placeEmojiCodes.add(127969);
		placeEmojiCodes.add(127979);
		placeEmojiCodes.add(127970);
		placeEmojiCodes.add(127971);
		placeEmojiCodes.add(127973);
		placeEmojiCodes.add(127974);
		placeEmojiCodes.add(127978);
		placeEmojiCodes.add(127977);
		placeEmojiCodes.add(127976);
		placeEmojiCodes.add(128146);
		placeEmojiCodes.add(9962);
		placeEmojiCodes.add(127980);
		placeEmojiCodes.add(127972);
		placeEmojiCodes.add(127751);
		placeEmojiCodes.add(127750);
		placeEmojiCodes.add(127983);
		placeEmojiCodes.add(127984);
		placeEmojiCodes.add(9978);
		placeEmojiCodes.add(127981);
		placeEmojiCodes.add(128508);
		placeEmojiCodes.add(128510);
		placeEmojiCodes.add(128507);
		placeEmojiCodes.add(127748);
		placeEmojiCodes.add(127749);
		placeEmojiCodes.add(127747);
		placeEmojiCodes.add(128509);
		placeEmojiCodes.add(127753);
		placeEmojiCodes.add(127904);
		placeEmojiCodes.add(127905);
		placeEmojiCodes.add(9970);
		placeEmojiCodes.add(127906);
		placeEmojiCodes.add(128674);
		placeEmojiCodes.add(9973);
		placeEmojiCodes.add(128676);
		placeEmojiCodes.add(128675);
		placeEmojiCodes.add(9875);
		placeEmojiCodes.add(128640);
		placeEmojiCodes.add(9992);
		placeEmojiCodes.add(128186);
		placeEmojiCodes.add(128641);
		placeEmojiCodes.add(128642);
		placeEmojiCodes.add(128650);
		placeEmojiCodes.add(128649);
		placeEmojiCodes.add(128670);
		placeEmojiCodes.add(128646);
		placeEmojiCodes.add(128644);
		placeEmojiCodes.add(128645);
		placeEmojiCodes.add(128648);
		placeEmojiCodes.add(128647);
		placeEmojiCodes.add(128669);
		placeEmojiCodes.add(128643);
		placeEmojiCodes.add(128654);
		placeEmojiCodes.add(128652);
		placeEmojiCodes.add(128653);
		placeEmojiCodes.add(128665);
		placeEmojiCodes.add(128664);
		placeEmojiCodes.add(128663);
		placeEmojiCodes.add(128661);
		placeEmojiCodes.add(128662);
		placeEmojiCodes.add(128667);
		placeEmojiCodes.add(128666);
		placeEmojiCodes.add(128680);
		placeEmojiCodes.add(128659);
		placeEmojiCodes.add(128660);
		placeEmojiCodes.add(128658);
		placeEmojiCodes.add(128657);
		placeEmojiCodes.add(128656);
		placeEmojiCodes.add(128690);
		placeEmojiCodes.add(128673);
		placeEmojiCodes.add(128671);
		placeEmojiCodes.add(128672);
		placeEmojiCodes.add(128668);
		placeEmojiCodes.add(128655);
		placeEmojiCodes.add(127915);
		placeEmojiCodes.add(128678);
		placeEmojiCodes.add(128677);
		placeEmojiCodes.add(9888);
		placeEmojiCodes.add(128679);
		placeEmojiCodes.add(128304);
		placeEmojiCodes.add(9981);
		placeEmojiCodes.add(127982);
		placeEmojiCodes.add(127920);
		placeEmojiCodes.add(9832);
		placeEmojiCodes.add(128511);
		placeEmojiCodes.add(127914);
		placeEmojiCodes.add(127917);
		placeEmojiCodes.add(128205);
		placeEmojiCodes.add(128681);
		objectEmojiCodes.add(127885);
		objectEmojiCodes.add(128157);
		objectEmojiCodes.add(127886);
		objectEmojiCodes.add(127890);
		objectEmojiCodes.add(127891);
		objectEmojiCodes.add(127887);
		objectEmojiCodes.add(127878);
		objectEmojiCodes.add(127879);
		objectEmojiCodes.add(127888);
		objectEmojiCodes.add(127889);
		objectEmojiCodes.add(127875);
		objectEmojiCodes.add(128123);
		objectEmojiCodes.add(127877);
		objectEmojiCodes.add(127876);
		objectEmojiCodes.add(127873);
		objectEmojiCodes.add(127883);
		objectEmojiCodes.add(127881);
		objectEmojiCodes.add(127882);
		objectEmojiCodes.add(127880);
		objectEmojiCodes.add(127884);
		objectEmojiCodes.add(128302);
		objectEmojiCodes.add(127909);
		objectEmojiCodes.add(128247);
		objectEmojiCodes.add(128249);
		objectEmojiCodes.add(128252);
		objectEmojiCodes.add(128191);
		objectEmojiCodes.add(128192);
		objectEmojiCodes.add(128189);
		objectEmojiCodes.add(128190);
		objectEmojiCodes.add(128187);
		objectEmojiCodes.add(128241);
		objectEmojiCodes.add(9742);
		objectEmojiCodes.add(128222);
		objectEmojiCodes.add(128223);
		objectEmojiCodes.add(128224);
		objectEmojiCodes.add(128225);
		objectEmojiCodes.add(128250);
		objectEmojiCodes.add(128251);
		objectEmojiCodes.add(128266);
		objectEmojiCodes.add(128265);
		objectEmojiCodes.add(128263);
		objectEmojiCodes.add(128276);
		objectEmojiCodes.add(128277);
		objectEmojiCodes.add(128226);
		objectEmojiCodes.add(128227);
		objectEmojiCodes.add(9203);
		objectEmojiCodes.add(8987);
		objectEmojiCodes.add(9200);
		objectEmojiCodes.add(8986);
		objectEmojiCodes.add(128275);
		objectEmojiCodes.add(128274);
		objectEmojiCodes.add(128271);
		objectEmojiCodes.add(128272);
		objectEmojiCodes.add(128273);
		objectEmojiCodes.add(128270);
		objectEmojiCodes.add(128161);
		objectEmojiCodes.add(128294);
		objectEmojiCodes.add(128262);
		objectEmojiCodes.add(128261);
		objectEmojiCodes.add(128268);
		objectEmojiCodes.add(128267);
		objectEmojiCodes.add(128269);
		objectEmojiCodes.add(128705);
		objectEmojiCodes.add(128704);
		objectEmojiCodes.add(128703);
		objectEmojiCodes.add(128701);
		objectEmojiCodes.add(128295);
		objectEmojiCodes.add(128297);
		objectEmojiCodes.add(128296);
		objectEmojiCodes.add(128682);
		objectEmojiCodes.add(128684);
		objectEmojiCodes.add(128163);
		objectEmojiCodes.add(128299);
		objectEmojiCodes.add(128298);
		objectEmojiCodes.add(128138);
		objectEmojiCodes.add(128137);
		objectEmojiCodes.add(128176);
		objectEmojiCodes.add(128180);
		objectEmojiCodes.add(128181);
		objectEmojiCodes.add(128183);
		objectEmojiCodes.add(128182);
		objectEmojiCodes.add(128179);
		objectEmojiCodes.add(128184);
		objectEmojiCodes.add(128242);
		objectEmojiCodes.add(128231);
		objectEmojiCodes.add(128229);
		objectEmojiCodes.add(128228);
		objectEmojiCodes.add(9993);
		objectEmojiCodes.add(128233);
		objectEmojiCodes.add(128232);
		objectEmojiCodes.add(128239);
		objectEmojiCodes.add(128235);
		objectEmojiCodes.add(128234);
		objectEmojiCodes.add(128236);
		objectEmojiCodes.add(128237);
		objectEmojiCodes.add(128238);
		objectEmojiCodes.add(128230);
		objectEmojiCodes.add(128221);
		objectEmojiCodes.add(128196);
		objectEmojiCodes.add(128195);
		objectEmojiCodes.add(128209);
		objectEmojiCodes.add(128202);
		objectEmojiCodes.add(128200);
		objectEmojiCodes.add(128201);
		objectEmojiCodes.add(128220);
		objectEmojiCodes.add(128203);
		objectEmojiCodes.add(128197);
		objectEmojiCodes.add(128198);
		objectEmojiCodes.add(128199);
		objectEmojiCodes.add(128193);
		objectEmojiCodes.add(128194);
		objectEmojiCodes.add(9986);
		objectEmojiCodes.add(128204);
		objectEmojiCodes.add(128206);
		objectEmojiCodes.add(10002);
		objectEmojiCodes.add(9999);
		objectEmojiCodes.add(128207);
		objectEmojiCodes.add(128208);
		objectEmojiCodes.add(128213);
		objectEmojiCodes.add(128215);
		objectEmojiCodes.add(128216);
		objectEmojiCodes.add(128217);
		objectEmojiCodes.add(128211);
		objectEmojiCodes.add(128212);
		objectEmojiCodes.add(128210);
		objectEmojiCodes.add(128218);
		objectEmojiCodes.add(128214);
		objectEmojiCodes.add(128278);
		objectEmojiCodes.add(128219);
		objectEmojiCodes.add(128300);
		objectEmojiCodes.add(128301);
		objectEmojiCodes.add(128240);
		objectEmojiCodes.add(127912);
		objectEmojiCodes.add(127916);
		objectEmojiCodes.add(127908);
		objectEmojiCodes.add(127911);
		objectEmojiCodes.add(127932);
		objectEmojiCodes.add(127925);
		objectEmojiCodes.add(127926);
		objectEmojiCodes.add(127929);
		objectEmojiCodes.add(127931);
		objectEmojiCodes.add(127930);
		objectEmojiCodes.add(127927);
		objectEmojiCodes.add(127928);
		objectEmojiCodes.add(128126);
		objectEmojiCodes.add(127918);
		objectEmojiCodes.add(127183);
		objectEmojiCodes.add(127924);
		objectEmojiCodes.add(126980);
		objectEmojiCodes.add(127922);
		objectEmojiCodes.add(127919);
		objectEmojiCodes.add(127944);
		objectEmojiCodes.add(127936);
		objectEmojiCodes.add(9917);
		objectEmojiCodes.add(9918);
		objectEmojiCodes.add(127934);
		objectEmojiCodes.add(127921);
		objectEmojiCodes.add(127945);
		objectEmojiCodes.add(127923);
		objectEmojiCodes.add(9971);
		objectEmojiCodes.add(128693);
		objectEmojiCodes.add(128692);
		objectEmojiCodes.add(127937);
		objectEmojiCodes.add(127943);
		objectEmojiCodes.add(127942);
		objectEmojiCodes.add(127935);
		objectEmojiCodes.add(127938);
		objectEmojiCodes.add(127946);
		objectEmojiCodes.add(127940);
		objectEmojiCodes.add(127907);
		objectEmojiCodes.add(9749);
		objectEmojiCodes.add(127861);
		objectEmojiCodes.add(127862);
		objectEmojiCodes.add(127868);
		objectEmojiCodes.add(127866);
		objectEmojiCodes.add(127867);
		objectEmojiCodes.add(127864);
		objectEmojiCodes.add(127865);
		objectEmojiCodes.add(127863);
		objectEmojiCodes.add(127860);
		objectEmojiCodes.add(127829);
		objectEmojiCodes.add(127828);
		objectEmojiCodes.add(127839);
		objectEmojiCodes.add(127831);
		objectEmojiCodes.add(127830);
		objectEmojiCodes.add(127837);
		objectEmojiCodes.add(127835);
		objectEmojiCodes.add(127844);
		objectEmojiCodes.add(127857);
		objectEmojiCodes.add(127843);
		objectEmojiCodes.add(127845);
		objectEmojiCodes.add(127833);
		objectEmojiCodes.add(127832);
		objectEmojiCodes.add(127834);
		objectEmojiCodes.add(127836);
		objectEmojiCodes.add(127858);
		objectEmojiCodes.add(127842);
		objectEmojiCodes.add(127841);
		objectEmojiCodes.add(127859);
		objectEmojiCodes.add(127838);
		objectEmojiCodes.add(127849);
		objectEmojiCodes.add(127854);
		objectEmojiCodes.add(127846);
		objectEmojiCodes.add(127848);
		objectEmojiCodes.add(127847);
		objectEmojiCodes.add(127874);
		objectEmojiCodes.add(127856);
		objectEmojiCodes.add(127850);
		objectEmojiCodes.add(127851);
		objectEmojiCodes.add(127852);
		objectEmojiCodes.add(127853);
		objectEmojiCodes.add(127855);
		objectEmojiCodes.add(127822);
		objectEmojiCodes.add(127823);
		objectEmojiCodes.add(127818);
		objectEmojiCodes.add(127819);
		objectEmojiCodes.add(127826);
		objectEmojiCodes.add(127815);
		objectEmojiCodes.add(127817);
		objectEmojiCodes.add(127827);
		objectEmojiCodes.add(127825);
		objectEmojiCodes.add(127816);
		objectEmojiCodes.add(127820);
		objectEmojiCodes.add(127824);
		objectEmojiCodes.add(127821);
		objectEmojiCodes.add(127840);
		objectEmojiCodes.add(127814);
		objectEmojiCodes.add(127813);
		objectEmojiCodes.add(127805);
		// The first ten values here, and 35, are below 128; applyEmoji skips code points up to
		// 127, so it never draws these characters as images.
		symbolEmojiCodes.add(48);
		symbolEmojiCodes.add(49);
		symbolEmojiCodes.add(50);
		symbolEmojiCodes.add(51);
		symbolEmojiCodes.add(52);
		symbolEmojiCodes.add(53);
		symbolEmojiCodes.add(54);
		symbolEmojiCodes.add(55);
		symbolEmojiCodes.add(56);
		symbolEmojiCodes.add(57);
		symbolEmojiCodes.add(128287);
		symbolEmojiCodes.add(128290);
		symbolEmojiCodes.add(35);
		symbolEmojiCodes.add(128291);
		symbolEmojiCodes.add(11014);
		symbolEmojiCodes.add(11015);
		symbolEmojiCodes.add(10145);
		symbolEmojiCodes.add(11013);
		symbolEmojiCodes.add(128288);
		symbolEmojiCodes.add(128289);
		symbolEmojiCodes.add(128292);
		symbolEmojiCodes.add(8599);
		symbolEmojiCodes.add(8598);
		symbolEmojiCodes.add(8600);
		symbolEmojiCodes.add(8601);
		symbolEmojiCodes.add(8596);
		symbolEmojiCodes.add(8597);
		symbolEmojiCodes.add(128260);
		symbolEmojiCodes.add(9664);
		symbolEmojiCodes.add(9654);
		symbolEmojiCodes.add(128316);
		symbolEmojiCodes.add(128317);
		symbolEmojiCodes.add(8617);
		symbolEmojiCodes.add(8618);
		symbolEmojiCodes.add(8505);
		symbolEmojiCodes.add(9194);
		symbolEmojiCodes.add(9193);
		symbolEmojiCodes.add(9195);
		symbolEmojiCodes.add(9196);
		symbolEmojiCodes.add(10549);
		symbolEmojiCodes.add(10548);
		symbolEmojiCodes.add(127383);
		symbolEmojiCodes.add(128256);
		symbolEmojiCodes.add(128257);
		symbolEmojiCodes.add(128258);
		symbolEmojiCodes.add(127381);
		symbolEmojiCodes.add(127385);
		symbolEmojiCodes.add(127378);
		symbolEmojiCodes.add(127379);
		symbolEmojiCodes.add(127382);
		symbolEmojiCodes.add(128246);
		symbolEmojiCodes.add(127910);
		symbolEmojiCodes.add(127489);
		symbolEmojiCodes.add(127535);
		symbolEmojiCodes.add(127539);
		symbolEmojiCodes.add(127541);
		symbolEmojiCodes.add(127540);
		symbolEmojiCodes.add(127538);
		symbolEmojiCodes.add(127568);
		symbolEmojiCodes.add(127545);
		symbolEmojiCodes.add(127546);
		symbolEmojiCodes.add(127542);
		symbolEmojiCodes.add(127514);
		symbolEmojiCodes.add(128699);
		symbolEmojiCodes.add(128697);
		symbolEmojiCodes.add(128698);
		symbolEmojiCodes.add(128700);
		symbolEmojiCodes.add(128702);
		symbolEmojiCodes.add(128688);
		symbolEmojiCodes.add(128686);
		symbolEmojiCodes.add(127359);
		symbolEmojiCodes.add(9855);
		symbolEmojiCodes.add(128685);
		symbolEmojiCodes.add(127543);
		symbolEmojiCodes.add(127544);
		symbolEmojiCodes.add(127490);
		symbolEmojiCodes.add(9410);
		symbolEmojiCodes.add(128706);
		symbolEmojiCodes.add(128708);
		symbolEmojiCodes.add(128709);
		symbolEmojiCodes.add(128707);
		symbolEmojiCodes.add(127569);
		symbolEmojiCodes.add(12953);
		symbolEmojiCodes.add(12951);
		symbolEmojiCodes.add(127377);
		symbolEmojiCodes.add(127384);
		symbolEmojiCodes.add(127380);
		symbolEmojiCodes.add(128683);
		symbolEmojiCodes.add(128286);
		symbolEmojiCodes.add(128245);
		symbolEmojiCodes.add(128687);
		symbolEmojiCodes.add(128689);
		symbolEmojiCodes.add(128691);
		symbolEmojiCodes.add(128695);
		symbolEmojiCodes.add(128696);
		symbolEmojiCodes.add(9940);
		symbolEmojiCodes.add(10035);
		symbolEmojiCodes.add(10055);
		symbolEmojiCodes.add(10062);
		symbolEmojiCodes.add(9989);
		symbolEmojiCodes.add(10036);
		symbolEmojiCodes.add(128159);
		symbolEmojiCodes.add(127386);
		symbolEmojiCodes.add(128243);
		symbolEmojiCodes.add(128244);
		symbolEmojiCodes.add(127344);
		symbolEmojiCodes.add(127345);
		symbolEmojiCodes.add(127374);
		symbolEmojiCodes.add(127358);
		symbolEmojiCodes.add(128160);
		symbolEmojiCodes.add(10175);
		symbolEmojiCodes.add(9851);
		symbolEmojiCodes.add(9800);
		symbolEmojiCodes.add(9801);
		symbolEmojiCodes.add(9802);
		symbolEmojiCodes.add(9803);
		symbolEmojiCodes.add(9804);
		symbolEmojiCodes.add(9805);
		symbolEmojiCodes.add(9806);
		symbolEmojiCodes.add(9807);
		symbolEmojiCodes.add(9808);
		symbolEmojiCodes.add(9809);
		symbolEmojiCodes.add(9810);
		symbolEmojiCodes.add(9811);
		symbolEmojiCodes.add(9934);
		symbolEmojiCodes.add(128303);
		symbolEmojiCodes.add(127975);
		symbolEmojiCodes.add(128185);
		symbolEmojiCodes.add(128178);
		symbolEmojiCodes.add(128177);
		symbolEmojiCodes.add(169);
		symbolEmojiCodes.add(174);
		symbolEmojiCodes.add(8482);
		symbolEmojiCodes.add(12349);
		symbolEmojiCodes.add(12336);
		symbolEmojiCodes.add(128285);
		symbolEmojiCodes.add(128282);
		symbolEmojiCodes.add(128281);
		symbolEmojiCodes.add(128283);
		symbolEmojiCodes.add(128284);
		symbolEmojiCodes.add(10060);
		symbolEmojiCodes.add(11093);
		symbolEmojiCodes.add(10071);
		symbolEmojiCodes.add(10067);
		symbolEmojiCodes.add(10069);
		symbolEmojiCodes.add(10068);
		symbolEmojiCodes.add(128259);
		symbolEmojiCodes.add(128347);
		symbolEmojiCodes.add(128359);
		symbolEmojiCodes.add(128336);
		symbolEmojiCodes.add(128348);
		symbolEmojiCodes.add(128337);
		symbolEmojiCodes.add(128349);
		symbolEmojiCodes.add(128338);
		symbolEmojiCodes.add(128350);
		symbolEmojiCodes.add(128339);
		symbolEmojiCodes.add(128351);
		symbolEmojiCodes.add(128340);
		symbolEmojiCodes.add(128352);
		symbolEmojiCodes.add(128341);
		symbolEmojiCodes.add(128342);
		symbolEmojiCodes.add(128343);
		symbolEmojiCodes.add(128344);
		symbolEmojiCodes.add(128345);
		symbolEmojiCodes.add(128346);
		symbolEmojiCodes.add(128353);
		symbolEmojiCodes.add(128354);
		symbolEmojiCodes.add(128355);
		symbolEmojiCodes.add(128356);
		symbolEmojiCodes.add(128357);
		symbolEmojiCodes.add(128358);
		symbolEmojiCodes.add(10006);
		symbolEmojiCodes.add(10133);
		symbolEmojiCodes.add(10134);
		symbolEmojiCodes.add(10135);
		symbolEmojiCodes.add(9824);
		symbolEmojiCodes.add(9829);
		symbolEmojiCodes.add(9827);
		symbolEmojiCodes.add(9830);
		symbolEmojiCodes.add(128174);
		symbolEmojiCodes.add(128175);
		symbolEmojiCodes.add(10004);
		symbolEmojiCodes.add(9745);
		symbolEmojiCodes.add(128280);
		symbolEmojiCodes.add(128279);
		symbolEmojiCodes.add(10160);
		symbolEmojiCodes.add(128305);
		symbolEmojiCodes.add(128306);
		symbolEmojiCodes.add(128307);
		symbolEmojiCodes.add(9724);
		symbolEmojiCodes.add(9723);
		symbolEmojiCodes.add(9726);
		symbolEmojiCodes.add(9725);
		symbolEmojiCodes.add(9642);
		symbolEmojiCodes.add(9643);
		symbolEmojiCodes.add(128314);
		symbolEmojiCodes.add(11036);
		symbolEmojiCodes.add(11035);
		symbolEmojiCodes.add(9899);
		symbolEmojiCodes.add(9898);
		symbolEmojiCodes.add(128308);
		symbolEmojiCodes.add(128309);
		symbolEmojiCodes.add(128315);
		symbolEmojiCodes.add(128310);
		symbolEmojiCodes.add(128311);
		symbolEmojiCodes.add(128312);
		symbolEmojiCodes.add(128313);
		symbolEmojiCodes.add(8265);
		symbolEmojiCodes.add(8252);
	}
	
	/**
	 * Looks up the calling code for a two-letter country code, ignoring case, and returns it as a
	 * string: "gb" gives "44". An unknown code makes get return null, whose toString throws inside
	 * the try, so the result is "". A null argument throws from toUpperCase before the try and
	 * reaches the caller.
	 */
	public static String countryCallingCode(String countryCode) {
		String sCC = "";
		countryCode = countryCode.toUpperCase();
		try {
			Integer iCountryCode = (Integer)countryCallingCodes.get(countryCode);
			sCC = iCountryCode.toString();		
		}
		catch (Exception ex) {}
		return sCC;
	}
	
	/**
	 * Returns the short-code length stored for the upper-cased key, or 11 when there is none: a
	 * missing key makes the value null, and unboxing it throws inside the try. "376" gives 9 and
	 * "US" gives 11.
	 */
	public static int shortCodeLength(String countryCode) {
		int iShortCodeLength = 11;
		try {
			countryCode = countryCode.toUpperCase();
			iShortCodeLength = (Integer)shortCodeLengths.get(countryCode);
		}
		catch (Exception ex) {}
		return iShortCodeLength;
	}
	
	/**
	 * Appends to the open chat only when its recipient matches case-insensitively, and hands it the
	 * voice note (message id, file path) to play. Every exception is swallowed.
	 */
	public static void refreshChatIfOpen(String recipient, long id, String body) {
		try {
			if ((AppUtils.isChatOpen) && (HoudiniMmsActivity.instance != null) && (HoudiniMmsActivity.instance.getRecipientNumber().equalsIgnoreCase(recipient))) {
				HoudiniMmsActivity.instance.refreshMessagesAtEnd();
				HoudiniMmsActivity.instance.enqueueAudio(id, body);
			}
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Asks the open chat screen to reload its messages. A null HoudiniMmsActivity.instance while
	 * isChatOpen is set throws inside the try and is ignored.
	 */
	public static void refreshChat() {					
		try {
			if (AppUtils.isChatOpen) {
				HoudiniMmsActivity.instance.refreshMessages();
			}  
		}
		catch (Exception ex) {}		
	}
	
	/**
	 * Same gate as refreshChat, but calls refreshMessages with the completion flag and false as
	 * its second argument.
	 */
	public static void refreshChatState(boolean completed) {
		try {
			if (AppUtils.isChatOpen) {			
				HoudiniMmsActivity.instance.refreshMessages(completed, false);
			}   
		}
		catch (Exception ex) {}  		
	}
	
	/**
	 * Reloads the inbox screen when an instance exists; exceptions from the refresh are swallowed.
	 */
	public static void refreshInbox() {
		try {
			if (InboxActivity.instance != null) {
				InboxActivity.instance.refreshInbox();
			}    
		}
		catch (Exception ex) {}  
	}
	
	/**
	 * Queries prices for the three product ids from ContactResolver.getSubscriptionProductIds.
	 * Returns null when NativeService.getAppState() is null or any step throws; otherwise a
	 * ContentValues holding a price string under monthlysubscriptionid, yearlysubscriptionid and
	 * lifetimeproductid for each id the reply listed. Ids the reply omits have no key.
	 */
	public static ContentValues fetchSubscriptionPrices(Context context){
		ContentValues cvValues = null;
		
		com.a.b.a.a_2 mService = NativeService.getAppState();
	   	if (mService == null) {
	   		return cvValues;
	   	}
	   	
		// Created only after the null check, so a null result means the service was absent or a
		// later step threw, never just an empty reply.
		cvValues = new ContentValues();
	   	try {
	   		ContentValues cvSubscriptionProductIds = ContactResolver.getSubscriptionProductIds();
			ArrayList<String> skuList = new ArrayList<String>();  
			String sMonthlySubscriptionId = cvSubscriptionProductIds.getAsString("monthlysubscriptionid");
			String sYearlySubscriptionId = cvSubscriptionProductIds.getAsString("yearlysubscriptionid");		
			String sLifeTimeProductId = cvSubscriptionProductIds.getAsString("lifetimeproductid");
			// The two subscription ids go in one query; the lifetime id goes in a second query
			// under "inapp" below.
			skuList.add(sMonthlySubscriptionId);
			skuList.add(sYearlySubscriptionId);    
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);            
			Bundle skuDetails = mService.a(3, context.getPackageName(), "subs", querySkus);
			// Only RESPONSE_CODE 0 reads DETAILS_LIST; any other code leaves the two subscription
			// keys unset and moves on to the second query.
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					// Each list entry is a JSON object string; its productId is matched
					// case-insensitively against the requested ids and its price string stored
					// under the matching key.
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					if(sku.compareToIgnoreCase(sMonthlySubscriptionId) == 0){
						cvValues.put("monthlysubscriptionid",price);
					}
					if(sku.compareToIgnoreCase(sYearlySubscriptionId) == 0){
						cvValues.put("yearlysubscriptionid",price);
					}
				}
			}   
			// skuList is reused: cleared and refilled with just the lifetime product id.
			skuList.clear();
			skuList.add(cvSubscriptionProductIds.getAsString("lifetimeproductid"));  
			querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);            
			skuDetails = mService.a(3, context.getPackageName(), "inapp", querySkus);
			response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					if(sku.compareToIgnoreCase(sLifeTimeProductId) == 0){
						cvValues.put("lifetimeproductid",price);
					}
				}
			}    	   
		} catch (Exception e) {
			// Any failure, including a JSON entry without productId or price, discards prices
			// already collected and returns null.
			Crittercism.logHandledException(e);  
			cvValues = null;
		}		
		
		return cvValues;
	}
	
    /**
     * Replaces text emoticons and emoji code points with bitmap ImageSpans sized from the
     * font-size preference. Returns null for null or empty text and also when nothing was matched,
     * so a non-null result means at least one image was found.
     */
    public static Spannable applyEmoji(Context context, String text){
		if (text == null) {
			return null;
		}
		if (text.length() == 0) {
			return null;
		}
	
		// The builder keeps the original characters, so offsets into text below are also valid
		// offsets into the builder.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Boolean isEmoji = false;		
		int iEmoticonScaledSize = 0;
		try {	
			// Icon size in pixels per font-size setting, compared by enum name: phonesmall is 44
			// dp, which dpToPx turns into 88 px at density 2.0. A name that matches none of these
			// leaves the size at 0.
			Preferences settings = new Preferences(context);
			FontSize fontSize = settings.getFontSize();
			if (fontSize.name().equalsIgnoreCase("phonesmall")) {
				iEmoticonScaledSize = dpToPx(context, 44);
			}
			if (fontSize.name().equalsIgnoreCase("phonesmallicon")) {
				iEmoticonScaledSize = dpToPx(context, 26);
			}		
			if (fontSize.name().equalsIgnoreCase("phonemedium")) {
				iEmoticonScaledSize = dpToPx(context, 54);
			}
			if (fontSize.name().equalsIgnoreCase("phonelarge")) {
				iEmoticonScaledSize = dpToPx(context, 56);
			}
			if (fontSize.name().equalsIgnoreCase("tabletsmall")) {
				iEmoticonScaledSize = dpToPx(context, 57);
			}
			if (fontSize.name().equalsIgnoreCase("tabletmedium")) {
				iEmoticonScaledSize = dpToPx(context, 59);
			}
			if (fontSize.name().equalsIgnoreCase("tabletlarge")) {
				iEmoticonScaledSize = dpToPx(context, 60);
			}	             
		} 
		catch (Exception ex) {
			// If reading the preference throws, the size falls back to 46 dp in niceMode and 60 dp
			// otherwise.
			if (NativeService.niceMode) {
				iEmoticonScaledSize = dpToPx(context, 46);
			}
			else {
				iEmoticonScaledSize = dpToPx(context, 60);	
			}
		}
        // First pass: at each index every emoticon key is tried; on a match the span covers the
        // key and the index jumps past it. In "hi :-)" the key ":-)" matches at 3, the span covers
        // 3 to 6, and i moves to 5 before the loop's increment ends the scan.
        for (int i = 0; i < builder.length(); i++) {   
        	Iterator it = emoticonImages.entrySet().iterator();
            while (it.hasNext()) {
			    Map.Entry pairs = (Map.Entry)it.next();
			    int iEmoticonLength = ((String)pairs.getKey()).length();
			    if (i + iEmoticonLength <= builder.length()) {
			    	CharSequence cs = builder.subSequence(i, i+iEmoticonLength);
				    if (cs.toString().equals((String)pairs.getKey())) {
				        // Each match decodes the asset afresh, scales it to a square of the chosen
				        // size and recycles the unscaled bitmap, so no bitmap is shared between
				        // spans.
				        Bitmap emojiBitmap = loadEmojiBitmap(context, (String)pairs.getValue());
				        Bitmap scaledEmojiBitmap = Bitmap.createScaledBitmap(emojiBitmap, iEmoticonScaledSize, iEmoticonScaledSize, false);
						emojiBitmap.recycle();
				        ImageSpan span = new ImageSpan(context, scaledEmojiBitmap);
				        builder.setSpan(span, i, i + iEmoticonLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				        i = i + iEmoticonLength - 1;
				        isEmoji = true;
				        break;
				    }
			    }
			}     	
		}
        // dpToPx(1) / 2 exceeds 1 only when one dp rounds to at least 3 px, that is at densities
        // of 2.5 and up; there the code-point images of the second pass are drawn 1.4 times
        // larger. At density 3, 44 dp is 132 px and becomes 184 px, while the emoticon spans above
        // keep 132.
        if ((dpToPx(context, 1) / 2.0f) > 1) {
        	iEmoticonScaledSize = (int)(iEmoticonScaledSize * 1.4);
        }
        int length = text.length();
        
	    // Second pass over the original text by char offset. Offsets step one char at a time, so
	    // for a character stored as a surrogate pair the next pass lands on its second half, and
	    // codePointAt there returns that half alone for a separate lookup.
	    for(int offset = 0; offset < length; offset ++) {
	        int codePoint = text.codePointAt(offset);
	        int codePoint2 = -1;
	        // A code point above U+FFFF takes two chars, so offset + 2 is where the next code
	        // point starts after such a character; the flag checks below rely on that.
	        if (offset + 2 < length) {
	        	codePoint2 = text.codePointAt(offset + 2);
	        }
	        // ASCII characters are skipped, so the ASCII emoticon spans from the first pass are
	        // never covered a second time.
	        if (codePoint > 127) {
	        	int start = offset;
		        // The asset name is the code point in lower-case hex without padding: 128512
		        // becomes "1f600", loaded as emoji/1f600.png.
		        String fileName = Integer.toHexString(codePoint);		 
		        Bitmap emojiBitmap = loadEmojiBitmap(context, fileName + ".png");
		        boolean isFlag = false;
		        
		        if (emojiBitmap == null) {
		        	// Flags are tried only when the single code point has no image and a second
		        	// code point exists; each listed pair loads one combined image named after
		        	// both code points.
		        	if (codePoint2 != -1) {
		        		// No single-code-point image, try the two regional indicators of a flag
		        		if (codePoint == 127471 && codePoint2 == 127477){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1ef-1f1f5.png");
		        			isFlag = true;
		        			// Together with the loop's own increment this moves offset to start +
		        			// 2, the second indicator, which the four-char span set below already
		        			// covers.
		        			offset ++;
		        		}
		        		else if (codePoint == 127472 && codePoint2 == 127479){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1f0-1f1f7.png");
		        			isFlag = true;
		        			offset ++;
		        		}	
		        		else if (codePoint == 127465 && codePoint2 == 127466){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1e9-1f1ea.png");
		        			isFlag = true;
		        			offset ++;
		        		}
		        		else if (codePoint == 127464 && codePoint2 == 127475){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1e8-1f1f3.png");
		        			isFlag = true;
		        			offset ++;
		        		}	
		        		else if (codePoint == 127479 && codePoint2 == 127482){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1f7-1f1fa.png");
		        			isFlag = true;
		        			offset ++;
		        		}
		        		else if (codePoint == 127467 && codePoint2 == 127479){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1eb-1f1f7.png");
		        			isFlag = true;
		        			offset ++;
		        		}
		        		else if (codePoint == 127466 && codePoint2 == 127480){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1ea-1f1f8.png");
		        			isFlag = true;
		        			offset ++;
		        		}	
		        		else if (codePoint == 127470 && codePoint2 == 127481){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1ee-1f1f9.png");
		        			isFlag = true;
		        			offset ++;
		        		}	
		        		else if (codePoint == 127482 && codePoint2 == 127480){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1fa-1f1f8.png");
		        			isFlag = true;
		        			offset ++;
		        		}	
		        		else if (codePoint == 127468 && codePoint2 == 127463){
		        			emojiBitmap = loadEmojiBitmap(context, "1f1ec-1f1e7.png");
		        			isFlag = true;
		        			offset ++;
		        		}		
		        	}
		        } 
		        // Any image found, single or flag, is scaled to the square size and the unscaled
		        // bitmap recycled.
		        if (emojiBitmap != null) {
			        Bitmap scaledEmojiBitmap = Bitmap.createScaledBitmap(emojiBitmap, iEmoticonScaledSize, iEmoticonScaledSize, false);
					emojiBitmap.recycle();
			        ImageSpan span = new ImageSpan(scaledEmojiBitmap);
			        // A span covers the 1 or 2 chars of one code point, or 4 chars for a flag made of
			        // two pairs.
			        int endRange = isFlag ? start + 4 : start + Character.charCount(codePoint);
			        // A setSpan failure is ignored, yet isEmoji is still set, so such text can
			        // come back as a builder without this span.
			        try {    
			        	builder.setSpan(span, start, endRange,
	                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			        }
			        catch (Exception ex) {}
			        isEmoji = true;
		        }
	        }
	    }		
		// null tells the caller that nothing in the text was matched to an image.
		if (isEmoji == false) {
			return null;
		}
		return builder;	        
	}	
	
	/**
	 * Decodes emoji/<fileName> from the app assets. A missing asset throws IOException, which is
	 * caught, so the result is null; decodeStream can also return null for data it cannot decode.
	 */
	private static Bitmap loadEmojiBitmap(Context context, String fileName) {
		Bitmap bitmap = null;
		try {
			String iconPath = "emoji/" + fileName;
		    AssetManager assetManager = context.getAssets();
		    InputStream istr = assetManager.open(iconPath);
		    bitmap = BitmapFactory.decodeStream(istr);		
		    istr.close();
		} 
		catch (IOException e) {}
		return bitmap;
	}
		
	/**
	 * Converts dp to pixels with the display density, rounding half up: 3 dp at density 1.5 is 4.5
	 * + 0.5, which truncates to 5.
	 */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);	
	}
	
	/**
	 * Releases one hold on the MMS network. The default network is restored when no hold is left;
	 * an unmatched release (after a failed acquire) leaves the count at zero.
	 */
	public static void releaseNetwork(Context context){
		synchronized (networkLock){
			networkUsers--;
			if (networkUsers <= 0){
				networkUsers = 0;
				restoreDefaultNetwork(context);
			}
		}
	}	

    /**
     * True when the context is non-null and the platform reports an active network; the active
     * network's connected state is not checked.
     */
    public static boolean isNetworkConnected(Context context) {
    	if (context == null) { 
    		return false;
    	}
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (context != null && ni != null) {
			return true;
    	}
    	return false;		
    }
     
    /**
     * Takes one hold on a mobile route for MMS and returns whether it succeeded; each true result
     * must be balanced by releaseNetwork. The first holder switches Wi-Fi off if it was on, then
     * reuses a connected high-priority mobile network or requests one and, unless the request
     * succeeds at once, waits up to 20 seconds and pings the server host. The whole sequence runs
     * under networkLock, so concurrent callers and releaseNetwork wait for it.
     */
    @SuppressWarnings("deprecation")
	public static boolean acquireMmsNetwork(Context context, String destinationUrl) {
    	synchronized (networkLock){
    		// Later holders only bump the count; the route is already set up.
    		if (networkUsers > 0){
    			networkUsers++;
    			return true;
    		}
    		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    		// Reads the radio only while the flag is false, so a flag still set from an earlier
    		// hold that was never restored is not overwritten by the now-disabled state.
    		if (wifiWasEnabled == false) {
    			wifiWasEnabled = wm.isWifiEnabled();
    		}
	    	if (wifiWasEnabled) {
	    		savedWifiInfo = wm.getConnectionInfo();
	    		// Wi-Fi is turned off so that traffic takes the mobile network.
	    		wm.setWifiEnabled(false);
	    	}
	    	
	    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if (cm == null) {
	    		return false;
	    	}
    		NetworkInfo.State netState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
    		String stateDebug = "TYPE_MOBILE_HIPRI network state: " + netState;		
    		// An already connected high-priority mobile network is reused without asking for it
    		// again.
    		if (netState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
    			networkUsers++;
    			return true;
    		}
    		// -1 is treated as failure and restores Wi-Fi; 0 counts as immediate success; any
    		// other value goes on to wait for the connection.
    		int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
    		String resultDebug = "startUsingNetworkFeature for enableHIPRI result: " + result;
    		if (-1 == result) {
    			restoreDefaultNetwork(context);
    			return false;
    		}
    		if (result == 0) {
    			networkUsers++;
    			return true;
    		}
    		int hostAddress;
    		int index = destinationUrl.indexOf("://");
    		String host;
    		if (index > 0){
    			host = destinationUrl.substring(index + "://".length());
    		}
    		else {
    			host = destinationUrl;
    		}
    		index = host.indexOf(':');
    		if (index >= 0){
    			host = host.substring(0, index);
    		}
    		index = host.indexOf('/');
    		if (index >= 0){
    			host = host.substring(0, index);
    		}
    		index = host.indexOf('?');
    		if (index >= 0){
    			host = host.substring(0, index);
    		}
    		String sourceDebug = "Source address: " + destinationUrl;
    		String destinationDebug = "Destination host address to route: " + host;
    		// An empty host leaves destinationUrl unchanged for the name lookup below.
    		if(TextUtils.isEmpty(host) == false){
    			destinationUrl = host;
    		}
    		try{
    			// Polls once a second for at most 20 seconds, stopping early when the
    			// high-priority network reports CONNECTED; an interrupt ends the wait and the
    			// method carries on.
    			for (index = 0; index < 20 && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) != 0; index++) {
    				Thread.sleep(1000); 
    			}
    		}catch (InterruptedException ex) {}    		
		    hostAddress = resolveHostAddress(destinationUrl);
		    // Success rests on the ping alone: the hold is counted if it answers, and a failed
		    // ping restores Wi-Fi and returns false even if the route came up.
		    boolean pingResult = pingGoogle();
		    if (pingResult){
		    	networkUsers++;
		    }
		    else {
		    	restoreDefaultNetwork(context);
		    }
            return pingResult;
    	}
    }
    
	/**
	 * Runs the shell command "ping -c 1" against the server host (NativeService.serverHost) and
	 * blocks until it exits. Exit status 0 (a reply arrived) means true. A missing ping binary, a
	 * denied exec or an interrupt all give false.
	 */
	private static Boolean pingGoogle() {   
        boolean success = false;  
        String ip = NativeService.serverHost;  
        
        String pingCommand = "ping -c 1 " + ip;  
        try {  
        	Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(pingCommand);
            // waitFor blocks until ping exits; when called from acquireMmsNetwork that happens
            // while networkLock is still held.
            int status = process.waitFor(); 
            if (status == 0) {  
                success = true;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        return success;
    }  
    
    /**
     * Undoes what acquireMmsNetwork changed: switches Wi-Fi back on when this code turned it off,
     * clears wifiWasEnabled and sets Wi-Fi as the preferred network. Returns false only when
     * ConnectivityManager is unavailable; every other path that completes returns true.
     */
    @SuppressWarnings("deprecation")
	private static boolean restoreDefaultNetwork(Context context) {
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	if (wifiWasEnabled) {
    		savedWifiInfo = wm.getConnectionInfo();
    		wm.setWifiEnabled(true);
    	}
    	// Cleared before the checks below, so the next acquire re-reads the Wi-Fi state from the
    	// radio.
    	wifiWasEnabled = false;   	
    	
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm == null) {
    		return false;
    	}
    	
	    // Failures from setNetworkPreference are swallowed and the method goes on.
	    try {
	    	cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI); 
	    }catch (Exception ex) {
	    	String errorMessage = "Failed to execute setNetworkPreference.\r\n" + ex.toString();
	    }

		NetworkInfo.State netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		String stateDebug = "TYPE_MOBILE_WIFI network state: " + netState;		
		// A Wi-Fi network already in CONNECTED state ends the method with true.
		if (netState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
			return true;  
		}
    	if (wifiWasEnabled) {
			int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_WIFI, "enableMMS");
			String resultDebug = "startUsingNetworkFeature for default_network_preference result: " + result;		
			if (-1 == result) {
				return false;
			}
			if (result == 0) {
				return true;
			}

			for (int i = 0; i < 30; ++i) {
				try{
					netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					stateDebug = "DEFAULT network state: " + netState;		
					if (netState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
						break;
					} 
					Thread.sleep(1000); 
				}catch (InterruptedException ex) {
					break;
				}
			}   	
    	}

    	return true;
    }

    /**
     * Resolves a host name and packs the first four address bytes into an int with the first byte
     * lowest: bytes 1, 2, 3, 4 give 0x04030201, or 67305985. An unknown host gives -1.
     */
    private static int resolveHostAddress(String hostName){
    	InetAddress inetAddress;
    	try{
    		inetAddress = InetAddress.getByName(hostName);
    	}catch (UnknownHostException ex){
    		return -1;
    	}
    	byte[] addressBytes = inetAddress.getAddress();
        return ((addressBytes[3] & 0xff) << 24) | ((addressBytes[2] & 0xff) << 16) |
                ((addressBytes[1] & 0xff) << 8) | (addressBytes[0] & 0xff);
    }
    
    /**
     * Asks the server for version info. sendMethod 0 uses the fixed operation; any other value
     * sends did, os and version. On status 1: updateType 3 stops services and closes the inbox; 2
     * stores the version number in InboxActivity.updateVersion and the URL in
     * InboxActivity.updateUrl; 1 shows a "new version" toast; anything else shows a "no new
     * version" toast. silent suppresses both toasts. Every failure is reported and swallowed.
     */
    public static void checkForUpdate(Context context, Boolean silent) {
        try {                    
        	String  versionNumber = "";
        	String  downloadUrl = "";
        	int     updateType = 0;
        	String url;
        	org.a.a.h request;
        	// sendMethod 0 calls the MMSGetVersionInfo operation with only a password; any other
        	// value calls GetVersionInfo and adds did, os and version.
        	if (NativeService.sendMethod == 0) {
	            final String  OPERATION = "MMSGetVersionInfo";
	            final String  NAMESPACE = NativeService.serverBaseUrl + "capservice/";
	            url = NativeService.serverBaseUrl + "capservice/MMSGetVersionInfo";  
	            request = new org.a.a.h(NAMESPACE, OPERATION);
	            request.b("Password", "YOUR_SERVICE_PASSWORD");
        	}
        	else {
	            final String SOAP_ACTION = NativeService.serverBaseUrl + "GetVersionInfo";
	            url = SOAP_ACTION;
	            final String OPERATION = "GetVersionInfo";
	            final String NAMESPACE = NativeService.serverUrl;
	            String targetNamespace = NativeService.serverBaseUrl + "service.asmx";
	            request = new org.a.a.h(NAMESPACE, OPERATION);
	            request.b("password", "YOUR_SERVICE_PASSWORD");
	            // did is the realm DN loaded through NativeService; version is this app's
	            // versionName, or "" when it cannot be read.
	            request.b("did", NativeService.loadRealmDn(context));
	            request.b("os", "android");
	            request.b("version", AppUtils.getAppVersionName(context));        		
        	}
            org.a.a.j envelope = new org.a.a.j();
            envelope.p = true;
            envelope.b = request;
            // The transport is built from NativeService's host, port, path and connect timeout;
            // url is passed to invokeSslSoap alongside it.
            org.a.b.e androidHttpTransport = new org.a.b.e(NativeService.serverHost, NativeService.serverPort, NativeService.servicePath, NativeService.connectTimeout);
            androidHttpTransport.a("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        	ContactResolver.invokeSslSoap(url, androidHttpTransport, envelope);
        	org.a.a.h response;
        	try {
	        	// The reply is read back from the envelope after the call; a null reply ends the
	        	// check quietly, and a reply of another type is reported and ends it too.
	        	response = (org.a.a.h) envelope.a;
	        	if (response == null) {
		    		return;  
	        	}
        	} catch (Exception ex) {
        		Crittercism.logHandledException(ex);
        		return;
        	} 	       	        	
        	// The first child of the reply carries status and, when status is 1, downloadUrl,
        	// versionNumber and updateType; a null child ends the check.
        	org.a.a.h resultsRequestSOAP = (org.a.a.h) response.a(0);
        	if (resultsRequestSOAP == null){ 
		    	return;  
        	}
        	
    		// A status that is not an integer throws NumberFormatException, reported by the outer
    		// catch; any status other than 1 does nothing.
    		int status = Integer.parseInt(resultsRequestSOAP.a("status").toString());
    		if (status == 1) {
                downloadUrl = resultsRequestSOAP.a("downloadUrl").toString();    
                versionNumber = resultsRequestSOAP.a("versionNumber").toString();
                updateType = Integer.parseInt(resultsRequestSOAP.a("updateType").toString());
                AppUtils.getAppVersionName(context);  
                if (updateType == 3) {
	    			// With no inbox instance, the NullPointerException from this call ends in the
	    			// outer catch and the later steps of type 3 are skipped.
	    			InboxActivity.instance.stopServices();
	    			InboxActivity.instance.finish();
	    			InboxActivity.updateDialogShown = false;
                }
                else if (updateType == 2) {
                	InboxActivity.updateVersion = versionNumber;
                	InboxActivity.updateUrl = downloadUrl;
                }
                else if (updateType == 1) {
                	if (silent == false) {
	    	    		Toast.makeText(context, R.string.there_is_a_new_version, Toast.LENGTH_LONG).show();
	    	    	}
                }
                else {
                	if (silent == false) {
	    		    	Toast.makeText(context, R.string.No_New_Version, Toast.LENGTH_LONG).show();	
                	}
                }
            } 
        } catch (Exception ex) {
        	Crittercism.logHandledException(ex); 
        }
    }

    /**
     * Reads versionName from this package's PackageInfo; any failure returns "", and a package
     * without a versionName returns null.
     */
    public static String getAppVersionName(Context context) {
    	String sAppVersionName = "";
    	try {
    		PackageInfo packageInfo;
    		packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		sAppVersionName = packageInfo.versionName; 
    	} catch (PackageManager.NameNotFoundException e) {
    	} catch (Exception ex) {
    	}
    	return sAppVersionName;
    }
       
    /**
     * Posts a message notification with playAudio set, so a sender whose chat is open gets the
     * receive tone.
     */
    public static void showMessageNotification(Context context, String message, String sCaller, String sName, boolean isGroup, boolean isMail) {
    	showNewMessageNotification(context, message, sCaller, sName, isGroup, isMail, true);
    }
    
    /**
     * Posts or suppresses the notification for an incoming message. When the sender's chat is open
     * in the foreground it only beeps or vibrates; otherwise it replaces notification 255, then
     * vibrates or plays the ringtone preference for about 3 seconds on the calling thread, and may
     * open the chat. Exceptions are reported to Crittercism and swallowed.
     */
    public static void showNewMessageNotification(Context context, String message, String sCaller, String sName, boolean isGroup, boolean isMail, boolean playAudio) {
        try {
            Boolean inCall = false;	    	    
    	    
		    // vibrate is a string preference; the code below tests for "never", "always" and
		    // "silent", and "" when unset matches none of them.
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    String vibrate = prefs.getString("vibrate", "");
	
			int notificationId;
			String tickerText;
		
			String text;
			// notificationId holds the small-icon resource, not the id passed to notify, which is
			// 255 for every message notification.
			if (isMail) {
				notificationId = R.drawable.ic_launcher;
			}
			else {
				notificationId = R.drawable.icon;
			}		
		
			// showMessage false routes a tap to DummyActivity instead of a chat: this happens for
			// text containing both "Your activation code:" and "inChat", and whenever the
			// registration wizard is open.
			boolean showMessage = true;
			if (message != null) {
				int pos = message.indexOf("Your activation code:");
				if (pos != -1) {
					if (message.indexOf("inChat") != -1) {
						showMessage = false;
					}
				}
			}
			if (RegisterWizardActivity.instance != null) {
				showMessage = false;
			}
		
			if (context != null) {
				TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int callState = phoneManager.getCallState();
			
				// Ringing counts as in a call here, unlike isInCall, which checks only off-hook.
				if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
					inCall = true;
				}
			}
		
			String from = "";
			if (sCaller != null) {
				from = "Before get name for: " + sCaller;
			}
			// When the contact lookup returns the number itself, the caller-supplied name is used
			// instead; if that is null, the number is shown.
			String sContactName = HoudiniMmsActivity.lookupContactName(context, sCaller);
			if (sContactName.equals(sCaller)) {
				sContactName = sName;
			}
					    				  
		    if (sContactName == null) {
		    	sContactName = sCaller;
		    }
		    
		    // Spaces and dashes are removed so the number compares equal to the chat recipient,
		    // which is stripped the same way below.
		    if (sCaller != null) {
		    	sCaller = sCaller.replace(" ", "");
		    	sCaller = sCaller.replace("-", "");
		    	sCaller = sCaller.trim();	    	
		    }
				    					    
			if ((NativeService.getUserCount() > 0) && HoudiniMmsActivity.instance != null && HoudiniMmsActivity.instance.getRecipientNumber() != null) {
				String sChatRecipient = HoudiniMmsActivity.instance.getRecipientNumber();
				sChatRecipient = sChatRecipient.replace(" ", "");
				sChatRecipient = sChatRecipient.replace("-", "");
				sChatRecipient = sChatRecipient.trim();	    	
				
				// The sender's chat is on screen, so no notification is posted. In a call the
				// phone vibrates for 300 ms unless vibrate is "never"; for a message the receive
				// tone plays when playAudio is set; for mail a short acknowledge tone plays when
				// receivetone_while_inchatt is on.
				if (sCaller.equalsIgnoreCase(sChatRecipient) && (HoudiniMmsActivity.isForeground == true)) {    				
					// The chat with this sender is open
					if (inCall) {
					    if (vibrate.equals("never") != true)
					    {
					        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				            v.vibrate(300);
					    }   	
				    	return;
		    	    }
					if (isMail == false) {
					    if (playAudio) {
	            	        playReceiveTone(context);
					    }
					    return;
					}
				    try {
				    	boolean bSoundOnReceiveInChat = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receivetone_while_inchatt", true);
					    if (bSoundOnReceiveInChat) {		    					    	
					    	nextToneGenerator().startTone(ToneGenerator.TONE_PROP_ACK);
					    }   	
				    }
				    catch (Exception ex) {}	    	
				    return;
				}
			}      
	
			// Mail uses the mail_failed string as its prefix; messages use message_from.
			String notificationTickerText = context.getResources().getString(R.string.message_from);
			if (isMail) {
				notificationTickerText = context.getResources().getString(R.string.mail_failed);
			}
		
			tickerText = notificationTickerText + " " + sContactName;
			String notificationText = "";
		
			// An empty caller shows only the name as title and opens the inbox on tap instead of a
			// chat.
			if (sCaller.length() == 0) {
				notificationText = sContactName;
			}
			else {
				notificationText = notificationTickerText + " " + sContactName;
			}
		
			text = notificationTickerText + " " + sContactName + "\r\n" + message;
		
			// text, with the name and body, is the ticker shown when the notification arrives; the
			// expanded view uses notificationText and message.
			Notification notification = new Notification(notificationId, text, System.currentTimeMillis());  
		
			Intent intent;
			if (showMessage == false) {
				intent = new Intent(context.getApplicationContext(), DummyActivity.class);
				intent.setAction("android.intent.action.MAIN");    
			}
			else {	    	
				if (sCaller.length() == 0) {
					intent = new Intent(context, InboxActivity.class);
				}
				else {
					intent = new Intent(context, HoudiniMmsActivity.class);	    		    	
				}
			}
		
			// CLEAR_TOP removes activities above an existing instance of the target so the tap
			// returns to that instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	

		    // recipient2, wearenotification2 and notificationfrom2 all carry the stripped number;
		    // group messages also carry isgroup 1 and the group name.
		    if (isGroup) {
				intent.putExtra("isgroup", 1);
				intent.putExtra("groupname", sName);
		    }
		    intent.putExtra("recipient2", sCaller);
		    intent.putExtra("wearenotification2", sCaller);    		  
		    intent.putExtra("notificationfrom2", sCaller);
		 
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the
			// same target, so the tap carries this notification's extras.
			notification.setLatestEventInfo(context, notificationText, message,
			    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		
			// defaults 0 disables the system sound and vibration; this method produces both itself
			// below. The LED blinks green, 300 ms on and 300 ms off.
			notification.defaults = 0;	
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300; //Set led blink
			notification.ledOffMS = 300; //Set led blink    	
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		   	notification.flags |= Notification.FLAG_AUTO_CANCEL;

		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);  
		    try {
		    	// Cancelling id 255 before notify leaves at most one message notification; a
		    	// failed cancel is ignored.
		    	mNotificationManager.cancel(255);
		    }
		    catch (Exception ex) {
		    	String sFrom = ex.getMessage();
		    }
		    mNotificationManager.notify(255, notification);    
	    
		    lastNotifiedNumber = sCaller;	    
	    
		    // The ringtone preference is parsed as a URI below; when it is unset, a settings URI
		    // default applies.
		    String ringtone = prefs.getString("ringtone", "content://settings/system/notification_sound");
		    
		    String debug = "";
		    debug = "Ringtone: " + ringtone;    	    	
	    
		    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    Uri alert = null;
		    if (ringtone != "") {
			    alert = Uri.parse(ringtone);   		    
	    
			    debug = "Alert: " + alert.getPath();
		    }
		    	    
		    // During a call only the 300 ms vibration happens, unless vibrate is "never", and no
		    // sound plays.
		    if (inCall) {
			    if (vibrate.equals("never") != true)
			    {
			        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		            v.vibrate(300);
			    }	
		        return;
		    }
		    else {
			    debug = "Vibrate: " + vibrate;
		    }
	    
		    // "always" vibrates for every notification; "silent" vibrates only when the ringer is
		    // in silent or vibrate mode.
		    if (vibrate.equals("always")) {
	            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	            v.vibrate(300);
		    }
		    		
		    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		    if (vibrate.equals("silent")) {  
			    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		        switch (am.getRingerMode()) {
		            case AudioManager.RINGER_MODE_SILENT:
		                v.vibrate(300);
		                break;
		            case AudioManager.RINGER_MODE_VIBRATE:
		                v.vibrate(300);
		                break;
		            default:
		                break;
		        }
		    }
		    // The sound plays only when notification volume is above zero. A previous player is
		    // stopped, a new one plays the alert once, and this thread sleeps 3 seconds before
		    // stopping it, so the caller is blocked for that time.
		    if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0 && alert != null) {
		        if (ringtonePlayer != null)
		        {
		        	ringtonePlayer.stop();
		        }    
		        ringtonePlayer = new MediaPlayer();
		        ringtonePlayer.setOnCompletionListener(new StopPlaybackOnCompletionListener());
			    try {
					ringtonePlayer.setDataSource(context, alert);
					ringtonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					ringtonePlayer.setLooping(false);
					ringtonePlayer.prepare();
					ringtonePlayer.start();
					Thread.sleep(3000);
					ringtonePlayer.stop();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
		    }
		    
		    // With show_app_on_received_msg on, a user count of zero from NativeService and no
		    // call, the chat with the sender opens at once as a new task.
		    if (showMessage != false) {
		        boolean bShowChatWindowOnReceiveMessage = prefs.getBoolean("show_app_on_received_msg", false);
		        if (bShowChatWindowOnReceiveMessage && (NativeService.getUserCount() == 0) && (inCall == false)) {
		        	Intent dialogIntent = new Intent(context, HoudiniMmsActivity.class);
		        	dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);		
		            dialogIntent.putExtra("recipient", sCaller);
					dialogIntent.putExtra("groupname", sName);
					dialogIntent.putExtra("isgroup", isGroup ? 1 : 0);		        
		        	context.startActivity(dialogIntent);
		        }	        	        	        
		    }
        }
        catch (Exception ex) {
        	Crittercism.logHandledException(ex);
        }
    }	    
    
    /**
     * Posts notification 355 for an incoming call, opening DialerActivity on tap. When the
     * caller's chat is in the foreground it only beeps, or vibrates in a call, and posts nothing.
     * Exceptions are reported and swallowed.
     */
    public static void showIncomingCallNotification(Context context, String message, String sCaller) {
        try {
            Boolean inCall = false;    	    
    	    	   
			String text;
			String tickerText;
		
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String vibrate = prefs.getString("vibrate", "");
				
			if (context != null) {
		        TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		        int callState = phoneManager.getCallState();
				if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
					inCall = true;
				}
			}

			String from = "";
			if (sCaller != null) {
				from = "Before get name for: " + sCaller;
			}
			String sContactName = HoudiniMmsActivity.lookupContactName(context, sCaller);
			// Unlike the message notification there is no separate name parameter: a lookup that
			// returns the number shows the number.
			if (sContactName.equals(sCaller)) {
				sContactName = null;
			}
					    				  
	        if (sContactName == null) {
		    	sContactName = sCaller;
		    }

		    if (sCaller != null) {
		    	sCaller = sCaller.replace(" ", "");
		    	sCaller = sCaller.replace("-", "");
		    	sCaller = sCaller.trim();	    	
		    }
		    if ((NativeService.getUserCount() > 0) && HoudiniMmsActivity.instance != null && HoudiniMmsActivity.instance.getRecipientNumber() != null) {
				String sChatRecipient = HoudiniMmsActivity.instance.getRecipientNumber();
				sChatRecipient = sChatRecipient.replace(" ", "");
				sChatRecipient = sChatRecipient.replace("-", "");
				sChatRecipient = sChatRecipient.trim();	    	
				
		    	// Outside a call the receive tone plays; in a call a 300 ms vibration, unless
		    	// vibrate is "never".
		    	if (sCaller.equalsIgnoreCase(sChatRecipient) && (HoudiniMmsActivity.isForeground == true)) {
				    if (inCall == false) {
	            	    playReceiveTone(context);
				    }
				    else {
				        //Dont show even vibrate notification if mute is on
				    	if (vibrate.equals("never") != true)
				    	{
				    		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				    		v.vibrate(300);
				    	}  			        
				    }
		    		return;
		    	}
		    }     
			tickerText = context.getResources().getString(R.string.incoming_call);
			String notificationText = tickerText + " " + sContactName;
			text = notificationText + "\r\n" + sCaller;
			
			Notification notification = new Notification(R.drawable.icon, text,  System.currentTimeMillis());  
			
			// The PendingIntent to launch our activity if the user selects this notification
			Intent intent = new Intent(context, DialerActivity.class);
			// SINGLE_TOP together with CLEAR_TOP reuses a dialer already on top instead of
			// recreating it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			
	        intent.putExtra("recipient2", sCaller);
	        intent.putExtra("wearenotification2", sCaller);  
	        intent.putExtra("notificationfrom2", sCaller);  
													
			notification.setLatestEventInfo(context, notificationText, message,
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));		
			
			notification.defaults = 0; 	
			// Yellow LED, 300 ms on and off; defaults 0 keeps the system sound and vibration off.
			notification.ledARGB = Color.YELLOW;
			notification.ledOnMS = 300; //Set led blink
			notification.ledOffMS = 300; //Set led blink    	
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		   	notification.flags |= Notification.FLAG_AUTO_CANCEL;
		   	
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);  
		    try {
		    	mNotificationManager.cancel(355);
		    }
		    catch (Exception ex) {
		    	String sFrom = ex.getMessage();
		    }			
			mNotificationManager.notify(355, notification);  
			
		    // In a call the vibration follows the posted notification; outside a call this method
		    // makes no sound or vibration.
		    if (inCall) {
			    //Dont show even vibrate notification if mute is on
			    if (vibrate.equals("never") != true)
			    {
			        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		            v.vibrate(300);
			    }  
		    }    
        }
        catch (Exception ex) {
        	Crittercism.logHandledException(ex);
        }

    }	    

    /**
     * Posts notification 455 for a missed call; the tap opens the inbox. The open-chat, lookup and
     * in-call rules match showIncomingCallNotification.
     */
    public static void showMissedCallNotification(Context context, String message, String sCaller) {
        try {
            Boolean inCall = false;    	    
    	    	   
			String text;
			String tickerText;
		
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String vibrate = prefs.getString("vibrate", "");
				
			if (context != null) {
		        TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		        int callState = phoneManager.getCallState();
				if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
					inCall = true;
				}
			}

			String from = "";
			if (sCaller != null) {
				from = "Before get name for: " + sCaller;
			}
			String sContactName = HoudiniMmsActivity.lookupContactName(context, sCaller);
			if (sContactName.equals(sCaller)) {
				sContactName = null;
			}
					    				  
	        if (sContactName == null) {
		    	sContactName = sCaller;
		    }

		    if (sCaller != null) {
		    	sCaller = sCaller.replace(" ", "");
		    	sCaller = sCaller.replace("-", "");
		    	sCaller = sCaller.trim();	    	
		    }
		    if ((NativeService.getUserCount() > 0) && HoudiniMmsActivity.instance != null && HoudiniMmsActivity.instance.getRecipientNumber() != null) {
				String sChatRecipient = HoudiniMmsActivity.instance.getRecipientNumber();
				sChatRecipient = sChatRecipient.replace(" ", "");
				sChatRecipient = sChatRecipient.replace("-", "");
				sChatRecipient = sChatRecipient.trim();	    	
				
		    	if (sCaller.equalsIgnoreCase(sChatRecipient) && (HoudiniMmsActivity.isForeground == true)) {
				    if (inCall == false) {
	            	    playReceiveTone(context);
				    }
				    else {
				        //Dont show even vibrate notification if mute is on
				        if (vibrate.equals("never") != true)
				        {
				        	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				        	v.vibrate(300);
				        }  
				    }
		    		return;
		    	}
		    }     
			tickerText = context.getResources().getString(R.string.missed);
			String notificationText = tickerText + " " + sContactName;
			text = notificationText + "\r\n" + sCaller;
			
			Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());  
			
			// The PendingIntent to launch our activity if the user selects this notification
			Intent intent = new Intent(context, InboxActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);						    
			// missedcall marks the inbox intent; the number extras are the same as in the other
			// notifications.
			intent.putExtra("missedcall", true);
	        intent.putExtra("recipient2", sCaller);
	        intent.putExtra("wearenotification2", sCaller);  
	        intent.putExtra("notificationfrom2", sCaller);
												
			notification.setLatestEventInfo(context, notificationText, message,
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));		
			
			notification.defaults = 0; 	
			// Red LED here; message notifications use green and incoming calls yellow.
			notification.ledARGB = Color.RED;
			notification.ledOnMS = 300; //Set led blink
			notification.ledOffMS = 300; //Set led blink    	
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		   	notification.flags |= Notification.FLAG_AUTO_CANCEL;
		   	
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);  
		    try {
		    	mNotificationManager.cancel(455);
		    }
		    catch (Exception ex) {
		    	String sFrom = ex.getMessage();
		    }			
			mNotificationManager.notify(455, notification);  
			
		    if (inCall) {
			    //Dont show even vibrate notification if mute is on
			    if (vibrate.equals("never") != true)
			    {
			        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		            v.vibrate(300);
			    }  
		    }    
        }
        catch (Exception ex) {
        	Crittercism.logHandledException(ex);
        }

    }	

	// Does nothing.
	public static void prepare() {
		
	}	

	/**
	 * True only on API 19 and later when the platform's default SMS package is this app. A null
	 * default package makes equals throw, which is swallowed into false.
	 */
	public static boolean isDefaultSmsApp(Context context) {
		try
		{
			if(supportsKitKat() && context != null) {
				String myPackageName = context.getPackageName();
				
				if (Telephony.Sms.getDefaultSmsPackage(context).equals(myPackageName)) {
					return true;
				}
			}
		}
		catch (Exception ex) {}
		return false;
	}	

	/**
	 * Removes spaces, dashes, plus signs, parentheses, dots, commas, slashes and line breaks,
	 * keeping everything else: "+12 (34) 5-6" becomes "123456". null gives "".
	 */
	public static String stripPhoneFormatting(String recipient) {
		String updatedRecipient = "";
		if (recipient == null) {
			return updatedRecipient;
		}
		updatedRecipient = recipient;
		updatedRecipient = updatedRecipient.replace(" ", "");
		updatedRecipient = updatedRecipient.replace("-", "");  
		updatedRecipient = updatedRecipient.replace("+", "");
		updatedRecipient = updatedRecipient.replace("(", "");
		updatedRecipient = updatedRecipient.replace(")", "");
		updatedRecipient = updatedRecipient.replace(".", "");
		updatedRecipient = updatedRecipient.replace(",", "");
		updatedRecipient = updatedRecipient.replace("/", "");
		updatedRecipient = updatedRecipient.replace("\r", "");
		updatedRecipient = updatedRecipient.replace("\n", "");
		
		return updatedRecipient;
	}
	
	/**
	 * Encodes with the platform default charset and keeps only bytes 0 to 127, each cast to a
	 * char. Every byte of a multi-byte character is negative as a Java byte and is dropped: in
	 * UTF-8, "café" becomes "caf".
	 */
	public static String stripNonAscii(String text) {
		String updatedText = "";
		if (text == null) {
			return updatedText;
		}
		byte[] ascii = text.getBytes();
		StringBuilder builder = new StringBuilder();
		int length = ascii.length;
		for (int i = 0; i < length; i++) {
			if (ascii[i] >= 0 && ascii[i] <= 127){
				builder.append((char)ascii[i]);
			}
		}
		
		return builder.toString();		
	}
    
    /**
     * Returns the second reply value when the first parses to 1, otherwise "". Transport
     * exceptions are logged and give ""; parse errors propagate to the caller.
     */
    public static String fetchSipVersionInfo(){
        // Fixed server paths: the action and namespace use capservice, the endpoint
        // CAPService/CAPService.asmx, all under serverBaseUrl.
        final String  SOAP_ACTION = NativeService.serverBaseUrl + "capservice/SIPGetVersionInfo";
        final String  OPERATION = "SIPGetVersionInfo";
        final String  NAMESPACE = NativeService.serverBaseUrl + "capservice/";		
    	final String URL = NativeService.serverBaseUrl + "CAPService/CAPService.asmx";  
    	 
        org.a.a.h request = new org.a.a.h(NAMESPACE, OPERATION);
        request.b("Password", "YOUR_SERVICE_PASSWORD");
        org.a.a.j envelope = new org.a.a.j();
        envelope.p = true;
        envelope.b = request;
        org.a.b.a_2 androidHttpTransport = new org.a.b.a_2(URL);
        try {
       		ContactResolver.invokeSoap(SOAP_ACTION, androidHttpTransport, envelope);
        } catch (IOException ioe) {
			ioe.printStackTrace();                	 
        	return "";
        } catch (org.xmlpull.v1.XmlPullParserException bde) {
        	bde.printStackTrace();                 	 
        	return "";
        }
        // A null reply is read outside the try and throws NullPointerException to the caller.
        org.a.a.h response = (org.a.a.h) envelope.a;
        // Reply child 0 is the status and child 1 the version string.
        int status = Integer.parseInt(response.a(0).toString());
        if (status != 1) {
        	return "";  
        }
        String versionNumber = response.a(1).toString();
        return versionNumber;  
    }	
    
    /**
     * Downloads URL with GET into filename at the root of external storage, replacing any existing
     * file, and reports byte progress on dialog. Returns the file's full path, or "" when the file
     * cannot be opened for writing.
     */
    public static String downloadFile(String URL, String filename, ProgressDialog dialog) {
        URL url = null;
		try {
			url = new URL(URL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        
        HttpURLConnection httpConnection = null;
		try {
			httpConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
			httpConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
        httpConnection.setDoInput(true);
        try {
			httpConnection.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}

        File myFile = Environment.getExternalStorageDirectory();
        File file = new File(myFile, filename);
        // The old file is deleted first; a delete failure is ignored, and FileOutputStream
        // truncates the file anyway.
        try{
        	file.delete();
        }
        catch (Exception ex) {}
        
        FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		
        InputStream in = null;
        try {
        	in = httpConnection.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        // The dialog maximum is the declared content length, which is -1 when the server sends
        // none.
        int totalSize = httpConnection.getContentLength();
        dialog.setMax(totalSize);
        
        byte[] buffer = new byte[8192];
        int len1 = 0;
        int totalSize2 = 0;

        try {
			// Copies in 8 KB chunks, updating progress with the running total; read returns -1 at
			// the end, which stops the loop.
			while ((len1 = in.read(buffer)) > 0) {
				fos.write(buffer,0,len1);
				totalSize2 += len1;
				dialog.setProgress(totalSize2);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} //till the end of the file    

        try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		    		
        // The path is returned even when the copy stopped on an IOException, so it may name a
        // partial file.
        return myFile.getPath().concat("/").concat(filename);
    }
	
    /**
     * Plays the receive beep on the next pooled generator when receivetone_while_inchatt is on
     * (default true); failures are silent.
     */
    public static void playReceiveTone(Context context) {
        try {
    	    boolean bSoundOnReceive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receivetone_while_inchatt", true);
    	    if (bSoundOnReceive) {		    					    	
    	    	nextToneGenerator().startTone(ToneGenerator.TONE_PROP_BEEP);
    	    }   	
	    }
	    catch (Exception ex) {}
    }
    
    // Rotates through up to three tone generators so a new tone does not wait for the previous one
    private static ToneGenerator nextToneGenerator(){
    	// Trace: the first three calls create generators in slots 0, 1 and 2; the fourth moves
    	// toneIndex to 3, wraps it to 0, stops that generator's tone and returns it. Generators
    	// play on the notification stream at volume 70. The pool is not synchronized.
    	final int maxCount = 3;
    	
    	ToneGenerator toneGenerator;
		if (toneGenerators.size() < maxCount){
			toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70);
			toneGenerators.add(toneGenerator);
			toneIndex = toneGenerators.size() - 1;
		}
		else{
			toneIndex++;
			if (toneIndex == maxCount){
				toneIndex = 0;
			}
			toneGenerator = (ToneGenerator)toneGenerators.get(toneIndex);
			toneGenerator.stopTone();
		}
		return toneGenerator;
    }

    /**
     * Send beep counterpart of playReceiveTone, gated by sendtone_while_inchatt (default true).
     */
    public static void playSendTone(Context context) {
        try {
    	    boolean bSoundOnSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sendtone_while_inchatt", true);
    	    if (bSoundOnSend) {		    					    	
		    	nextToneGenerator().startTone(ToneGenerator.TONE_PROP_NACK);
		    }   	
	    }
	    catch (Exception ex) {}
    }	   
	
    /**
     * Posts {"id": deviceId} as JSON to serviceUrl + "/GetMDN" and returns the reply's mdn field,
     * or "" when the reply is malformed, the mdn is "0" or anything throws.
     */
    public static String fetchMdn(Context context) {
         String sMdn = "";
     	try {  
    	    String deviceId = getDeviceIdentifier(context);                             
            String url;
        	
            JSONObject jsonLogin = new JSONObject();
            jsonLogin.put("id", deviceId);            

        	DefaultHttpClient httpClient = HttpClientFactory.getClient();
        	url = NativeService.serviceUrl + "/GetMDN";  
	       	HttpPost request = new HttpPost(url);
	        request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json; charset=utf-8");
	        StringEntity se = new StringEntity(jsonLogin.toString(), "UTF-8");
	        se.setContentType("application/json; charset=utf-8");
	        request.setEntity(se);	                
            HttpResponse response = executePostAndLogTraffic(httpClient, request);
            HttpEntity responseEntity = response.getEntity(); 
            
            if (responseEntity != null) {  
              	 String json_string = EntityUtils.toString(responseEntity); 
               	 // The reply is expected wrapped as {"d":{...}}: at least 5 chars with 'd' at
               	 // index 2. Otherwise the raw reply is reported to Crittercism and "" returned.
               	 if (json_string.length() < 5 || json_string.charAt(2) != 'd'){
                 	Crittercism.logHandledException(new Throwable(json_string));  
                    return "";
                 }
              	 // Dropping the first 5 chars and the last one unwraps the object:
              	 // {"d":{"status":1,"mdn":"X"}} becomes {"status":1,"mdn":"X"}.
              	 json_string = json_string.substring(5);// Skip quotes and d:
              	 json_string = json_string.substring(0, json_string.length() - 1);// Remove trailing quotes
		        	                                                    			      			        
                 JSONObject json = new JSONObject(json_string); 
                 // A missing status or mdn throws JSONException and the result becomes "".
                 int status = json.getInt("status");         	 
                 sMdn = json.getString("mdn");  
                 if (sMdn.equals("0")) {
                	 sMdn = "";
                 }                         
            }        
     	} catch (Exception ex) { 
     		sMdn = "";  
     	} 
        return sMdn;  
    }	
    
	/**
	 * Writes back the name loadUsername resolves, so a profile display name, when used, becomes
	 * the stored username.
	 */
	public static void saveUsername(Activity activity) {
		String sUsername = loadUsername(activity);  
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	    SharedPreferences.Editor ed = prefs.edit();
		ed.putString("username", sUsername); 
		ed.commit();	
	}	
		
	/**
	 * Returns the stored username, defaulting to NativeService.realmDn. When the stored value
	 * equals the realm DN, ignoring case, a non-empty profile display name replaces it. An
	 * exception returns the value reached so far.
	 */
	public static String loadUsername(Activity activity) {
		String sUsername = "";
		try {
		    String sRealmDn = NativeService.realmDn;
			sUsername = sRealmDn;            
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	    	
			sUsername = prefs.getString("username", sUsername);
			if (sUsername.equalsIgnoreCase(NativeService.realmDn)) {
	            UserProfile profile = new UserProfile(activity);
				if ((profile.displayName != null) && (profile.displayName.length() > 0)) {
					sUsername = profile.displayName;
				}
			}
		} catch (Exception ex){}		
		return sUsername;
	}
	
	/**
	 * Returns inChat/Media/inChat Images under external storage, creating the folders when
	 * missing. If mkdirs fails, the external storage root is returned instead, so callers may end
	 * up writing outside the media folder.
	 */
	public static String getImagesDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Images");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	

	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Sent Images folder.
	 */
	public static String getSentImagesDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Sent Images");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	
	
	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Audio folder.
	 */
	public static String getAudioDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Audio");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	

	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Video folder.
	 */
	public static String getVideoDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Video");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	
	
	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Downloads folder.
	 */
	public static String getDownloadsDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Downloads");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}		

	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Sent Other folder.
	 */
	public static String getSentOtherDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Sent Other");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}

	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Sent VoiceNote folder.
	 */
	public static String getSentVoiceNoteDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Sent VoiceNote");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	
	
	/**
	 * Same create-or-fall-back rule as getImagesDirectory, for the inChat Received VoiceNote
	 * folder.
	 */
	public static String getReceivedVoiceNoteDirectory() {
		File imageFolder = null;  
		imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/inChat/Media/inChat Received VoiceNote");
		if (!imageFolder.exists()){
		    Boolean bCreateDir = imageFolder.mkdirs();
		    if (bCreateDir == true) {
			    return imageFolder.getAbsolutePath();
		    }
			return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath(); 
		}
		return imageFolder.getAbsolutePath();
	}	
	
	/**
	 * Colours and bolds every match of sSearch in the view's text, ignoring dashes and case. A
	 * search of digits only matches anywhere; any other search must follow a space, so it matches
	 * at the start of a word and the highlight includes that space. Empty text or an empty search
	 * leaves the view unchanged.
	 */
	public static void highlightMatches(TextView view, String sSearch,  int searchKeyColor) {
		// Retrieve the text of the view
		if (view != null && view.getText().length() > 0 && sSearch.length() > 0) {
			// A leading space lets a match at the very start count as following a space; it is
			// deleted again before the text is set.
			String fulltext = " " + view.getText(); 

			String sTheRemovedDashes = "";
			int idx = -1;
			// Records the index of every dash in the spaced text, in ascending order, as a comma
			// list such as "3,".
			do {
				idx++;  
				idx = fulltext.indexOf("-",idx);  
				if (idx == -1) {  
					break;  
				} 
				else {
					sTheRemovedDashes = sTheRemovedDashes + idx + ",";
				} 
			} while (idx != -1);
			// Dashes are removed before searching, so "123" matches "12-34".
			fulltext = fulltext.replace("-", "");  
				    
			// Create a spannable so that we can modify the text properties
			SpannableStringBuilder sb = new SpannableStringBuilder(fulltext); 

			// Highlight all the matched texts
			int startIndex = 0;
			int indexFound;
			do {
				// Set the color 
				final ForegroundColorSpan colorSpan = new ForegroundColorSpan(searchKeyColor);

				// Set the fontface
				final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
				if (sSearch.matches("[0-9]+") == true) {
					indexFound = fulltext.toLowerCase(Locale.getDefault()).indexOf(sSearch.toLowerCase(Locale.getDefault()), startIndex);
				}
				else {
					indexFound = fulltext.toLowerCase(Locale.getDefault()).indexOf((" " + sSearch).toLowerCase(Locale.getDefault()), startIndex);
				}
				if (indexFound < 0) {  // Stop looping if no more match is found.  
					break;  
				}	
				int locAdjust = 0;
				if (sSearch.matches("[0-9]+") == true) {
					locAdjust = 0;
				}
				else {
					locAdjust = 1;
				}																
				// The end index counts the leading space for non-numeric searches: in " a big
				// box", " bo" is found at 6, so the span covers 6 to 9 and, after the first char
				// is removed, " bo" at 5 to 8.
				final int endIndex = indexFound + sSearch.length() + locAdjust; // Get the end index 		

				// Set the span to the new text
				sb.setSpan(colorSpan, indexFound, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Change the color
				sb.setSpan(styleSpan, indexFound, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Change the style

				// Continue searching after this match
				startIndex = endIndex; 
			} while (true);
			
			// Dashes go back at their recorded indices in ascending order, which restores the
			// original layout. A dash inserted inside a span widens it: for "12-34" and "123", the
			// span 1 to 4 of " 1234" becomes 1 to 5 when the dash returns at 3, and ends as 0 to
			// 4, "12-3", once the space is deleted.
			if (sTheRemovedDashes.length() > 0) {
				String[] dashArray = sTheRemovedDashes.split(",");
				for (int idx2 = 0; idx2 < dashArray.length; idx2++) {
					sb.insert(Integer.parseInt(dashArray[idx2]), "-");
				}
			}
			 	
			// Finally set the new text to the view
			view.setText(sb.delete(0, 1));
		}
	}

    /**
     * Returns the text after the first colon of the first line that contains any listed tag, or ""
     * when no line does or the file cannot be read. Tags match anywhere in the line, so
     * "TEL;TYPE=CELL:123" yields "123" through "CELL:".
     */
    public static String readVcardField(String vcard_path)
    {
	    String value = "";
	    final String[] FIELDS = {"FN:", "NAME:", "EMAIL;PREF:", "EMAIL;HOME:", "EMAIL;WORK:", "CELL:", "HOME:", "WORK:", "FAX:", "VOICE:", "INTERNET:", "ORG:", "NOTE:", "URL:"};
	    String line = null;
	    FileInputStream fstream = null;	    
    	BufferedReader br = null;
    	File file = new File(vcard_path);
    	
		try {
			fstream = new FileInputStream(file);
			// Reads with the platform default charset; both readers are closed in finally whether
			// or not a tag was found.
			br = new BufferedReader(new InputStreamReader(fstream));
		    do {
			    line = br.readLine();
			    if (line == null) {
				    break;
			    }
			    if (indexOfAnyField(line, FIELDS) != -1) {
				    int idx = line.indexOf(":") + 1;
				    value = line.substring(idx);
				    break;
			    }
		    } while (true);    		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fstream != null) {
					fstream.close();
				}
			} catch (IOException e) {}
		}				    
		return value;
    }    
    
	/**
	 * Returns the smallest index at which any non-null field occurs in input, or -1 when none
	 * occurs or either argument is null.
	 */
	private static int indexOfAnyField(String input, String[] fields)
	{
		if ((input == null) || (fields == null)) return -1;
		int smallestIndex = Integer.MAX_VALUE;
		for (String field : fields)
		{
			if (field == null) continue;
			int nextIndex = input.indexOf(field);
			if ((nextIndex != -1) && (nextIndex < smallestIndex))
				smallestIndex = nextIndex;
		}
		if (smallestIndex == Integer.MAX_VALUE) smallestIndex = -1;
		return smallestIndex;
	}    
			
	/**
	 * Registers a media file in the external video or images table and returns the new row's URI,
	 * or null on any failure. Dates and orientation are stored as 0, the bucket id as the hashCode
	 * of the lower-cased parent path, and the lower-cased folder name as bucket display name.
	 */
	public static Uri insertMediaRecord(String sFileName, String sTitle, String sDescription, boolean bVideo, String sMime){
		Uri newUri = null;
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, sTitle);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, sTitle);
			values.put(MediaStore.Images.Media.DESCRIPTION,sDescription);
			values.put(MediaStore.Images.Media.DATE_ADDED, 0L);
			values.put(MediaStore.Images.Media.DATE_TAKEN, 0L);
			values.put(MediaStore.Images.Media.DATE_MODIFIED, 0L);
			values.put(MediaStore.Images.Media.MIME_TYPE, sMime);
			values.put(MediaStore.Images.Media.ORIENTATION, 0);
			File mediaFile = new File(sFileName);
			File parentFile = mediaFile.getParentFile();
			String sBucketId = parentFile.toString().toLowerCase();
			String sBucketName = parentFile.getName().toLowerCase();
			values.put(MediaStore.Images.Media.BUCKET_ID,sBucketId.hashCode());
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,sBucketName);
			// SIZE is the file's length at this moment, 0 if it does not exist yet; _data below
			// points the row at the file path.
			values.put(MediaStore.Images.Media.SIZE,mediaFile.length());
			values.put("_data", sFileName);
			ContentResolver cr = HoudiniApplication.getResolver();
			if (bVideo) {
				newUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);	
			}
			else {
				newUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
			}
		} catch(Exception e) {}   
		return newUri;
	} 
		
	/**
	 * Saves a shrunk JPEG copy of an image file as a MessageStore attachment. The image is loaded
	 * through loadScaledBitmap, resized to a width of 232 dp with its aspect ratio kept, and
	 * compressed at quality 20. Errors are reported or swallowed, and nothing is saved when
	 * loading fails.
	 */
	public static void saveCompressedImage(String picturePath, String filename) {
		try {
			Uri uri = Uri.fromFile(new File(picturePath));
			Context context = NativeService.context;
			
			Bitmap source = loadScaledBitmap(uri, picturePath, false);
			if (source == null) {
				return;
			}

			float ratio = (float) source.getWidth() / (float) source.getHeight();		

			Bitmap scaledBitmap = null;
			try {
				// Scale down bitmap
				int width = 0;
				int height = 0;

				int iMaxImageDimension = dpToPx(NativeService.context, 232);
				width = iMaxImageDimension;
				// Height follows the ratio: at density 2 the width is 464 px, and a 4000 by 3000
				// source (ratio 1.333) becomes 464 by 348. Smaller sources are scaled up to the
				// same width.
				height = (int)(width / ratio);

				scaledBitmap = Bitmap.createScaledBitmap(source, width, height, false);	

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);  
				byte[] byteArray = out.toByteArray();			

				// A MessageStore is constructed before its static saveAttachment is called, the
				// same pattern used before other static MessageStore calls in this file.
				new MessageStore(NativeService.context);
		    	MessageStore.saveAttachment(byteArray, filename);		

				scaledBitmap.recycle();
			} catch (OutOfMemoryError e) {
				Crittercism.logHandledException(e);
			} catch (Exception e) {
				Crittercism.logHandledException(e);
				String sFrom = e.getMessage();
			}
		} catch (Exception e) {
			String sFrom = e.getMessage();
		} 
	}
		
	/**
	 * True when a number of more than 10 chars does not start with the own calling code. With idd
	 * the code comes from the current network's country; when that is empty, or without idd, it
	 * comes from detectCountryCode. With no code at all, or on any exception, the result is false.
	 */
	private static boolean isForeignNumber(Context context, String recipient, boolean idd) {
		try {
			if (recipient.length() <= 10) {
				return false;
			}			
			
			String sCountryCallingCode = null;
			if (idd) {
		        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        String countryCode = teleMgr.getNetworkCountryIso();
				sCountryCallingCode = AppUtils.countryCallingCode(countryCode);
			}

	    	if ((sCountryCallingCode == null) || (sCountryCallingCode.length() == 0)) {
	    		sCountryCallingCode = detectCountryCode(context);
	    	}
	    	
			if ((sCountryCallingCode == null) || (sCountryCallingCode.length() == 0)) {
				return false;				
			}
			
			// Compares leading chars: with own code "44", "12345678901" starts "12" and counts as
			// foreign; a number written with a leading "+" never matches.
			String sNumberCC = recipient.substring(0, sCountryCallingCode.length());
			if (sNumberCC != null) {
		        if (sNumberCC.equals(sCountryCallingCode) == false) {
		        	return true;
		        }
			}                        
		} catch (Exception e) {}
		return false;
	}	
	
    /**
     * Like isForeignNumber with the network country only. An unknown country gives "" from
     * countryCallingCode, and the empty prefix matches every number, so the result is false; a
     * null chat activity throws inside the try and also gives false.
     */
    static boolean isRoamingNumber(String recipient) {
    	try {
	    	if (recipient.length() <= 10) {
	    		return false;
	    	}
	    	
	        TelephonyManager teleMgr = (TelephonyManager) HoudiniMmsActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
	        String countryCode = teleMgr.getNetworkCountryIso();
	    	String sCountryCallingCode = AppUtils.countryCallingCode(countryCode);
	    	if (sCountryCallingCode == null) {
	    		return false;
	    	}
	    	
			String sNumberCC = recipient.substring(0, sCountryCallingCode.length());
			if (sNumberCC != null) {
		        if (sNumberCC.equals(sCountryCallingCode) == false) {
		        	return true;
		        }
			}  
    	} catch (Exception e) {}
    	return false;
    }

	/**
	 * Decides whether registration must run again and starts it. Stored values under hwmdn,
	 * realmeid and simid are compared with the device's line number, device identifier and SIM
	 * serial; a change clears mmsurl and forces registration. Registration then opens
	 * SplashAActivity, or RegisterWizardActivity with request code 333 when the splash is skipped.
	 */
	public static void checkSimAndRegister(boolean forceRegister, Activity activity, boolean skipName, boolean showSplash) {
		try {
			String sUsername = loadUsername(activity);
			if (sUsername != null) {
				sUsername.length();
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			String sSavedMdn = prefs.getString("hwmdn", "");
			String sSavedDeviceId = prefs.getString("realmeid", "");
			String sSavedSimId = prefs.getString("simid", "");
			String sDeviceId = getDeviceIdentifier(activity);
			TelephonyManager teleMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String sSimId = null;
			try {
				// Reading the SIM serial can throw, for instance without phone-state permission;
				// sSimId then stays null.
				sSimId = teleMgr.getSimSerialNumber();
			} catch (Exception ex) {}
			// First run: the current SIM serial, or "" when it cannot be read, becomes the stored
			// simid.
			if (prefs.getString("simid", null) == null) {
				TelephonyManager simTeleMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				try {
					ed.putString("simid", simTeleMgr.getSimSerialNumber());
					sSavedSimId = simTeleMgr.getSimSerialNumber();
				} catch (Exception ex) {
					ed.putString("simid", "");
				}
				ed.commit();
			}
			// The SIM comparison needs both serials longer than 6 chars; only when either serial
			// is null is the stored device identifier compared instead.
			if (sSimId != null && sSavedSimId != null) {
				// A different SIM card invalidates the stored registration
				if (sSimId.length() > 6 && sSavedSimId.length() > 6 && sSimId.compareToIgnoreCase(sSavedSimId) != 0) {
					SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					ed.putString("mmsurl", "");
					ed.commit();
					// With a saved device id, showSplash is cleared so the wizard opens directly;
					// without one the splash still shows.
					if (sSavedDeviceId != null && sSavedDeviceId.length() > 0) {
						showSplash = false;
						forceRegister = true;
					}
					else {
						forceRegister = true;
					}
				}
			}
			else if (sDeviceId.compareToIgnoreCase(sSavedDeviceId) != 0) {
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				ed.putString("mmsurl", "");
				ed.commit();
				if (sSavedDeviceId != null && sSavedDeviceId.length() > 0) {
					showSplash = false;
					forceRegister = true;
				}
				else {
					forceRegister = true;
				}
			}
			String line1Number = teleMgr.getLine1Number();
			if (line1Number == null) {
				line1Number = "";
			}
			// A line number that the platform reports and that differs from hwmdn also forces
			// registration; an empty or null line number never does.
			if (line1Number != null && line1Number.length() > 0 && line1Number.compareToIgnoreCase(sSavedMdn) != 0) {
				forceRegister = true;
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				ed.putString("mmsurl", "");
				ed.commit();
				if (sSavedMdn != null && sSavedMdn.length() > 0) {
					showSplash = false;
					forceRegister = true;
				}
			}
			// An empty realm DN from resolveRealmDn forces registration even when nothing changed.
			if (forceRegister || NativeService.resolveRealmDn(true, activity).length() <= 0) {
				if (showSplash) {
					Intent intent = new Intent(activity, SplashAActivity.class);
					intent.putExtra("skipname", skipName);
					activity.startActivity(intent);
				}
				else {
					Intent intent = new Intent(activity, RegisterWizardActivity.class);
					intent.putExtra("skipname", skipName);
					activity.startActivityForResult(intent, 333);
				}
			}
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
	}

	/**
	 * Retries telling the server about a stored purchase. Runs only with a network; if the stored
	 * record has servernotified false, the subscription or product is registered through
	 * ContactResolver, and on success the record is saved again with servernotified true so the
	 * next call skips it.
	 */
	public static void reportPendingPurchase(Context context) {
		if (isNetworkConnected(context)) {
			new MessageStore(context);
			ContentValues values = MessageStore.loadGooglePlayPurchase();
			if (values != null && !values.getAsBoolean("servernotified")) {
				boolean isSubscription = values.getAsBoolean("issubscription");
				boolean bNotified;
				if (isSubscription) {
					bNotified = ContactResolver.registerSubscription(Boolean.valueOf(true), context, values.getAsString("productid"), values.getAsString("subscriptiontoken")).booleanValue();
				}
				else {
					bNotified = ContactResolver.registerProduct(Boolean.valueOf(true), context, values.getAsString("productid"), values.getAsString("subscriptiontoken")).booleanValue();
				}
				if (bNotified) {
					MessageStore.saveGooglePlayPurchase(values.getAsString("productid"), values.getAsString("subscriptiontoken"), true, isSubscription);
				}
			}
		}
	}

	/**
	 * With acceptedeula "yes" the registration wizard opens with request code 333; otherwise a
	 * non-cancellable licence dialog shows eula.txt with accept and reject buttons. A failure
	 * reading the asset shows nothing.
	 */
	public static void showEulaIfNeeded(Activity activity) {
		if (activity != null) {
			eulaShown = false;
			if (PreferenceManager.getDefaultSharedPreferences(activity).getString("acceptedeula", "no").equals("yes")) {
				Intent intent = new Intent(activity, RegisterWizardActivity.class);
				intent.putExtra("skipname", false);
				activity.startActivityForResult(intent, 333);
			}
			else {
				AssetManager assets = activity.getResources().getAssets();
				try {
					assets.list("");
					String sEula = readAsset(assets, "eula.txt");
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false)
						.setNegativeButton(activity.getResources().getString(R.string.reject), new EulaRejectClickListener(activity));
					builder.setTitle("License");
					builder.setMessage(sEula);
					builder.setPositiveButton(activity.getResources().getString(R.string.accept), new EulaAcceptClickListener(activity));
					builder.show();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Reads the asset one byte at a time and casts each byte to a char, so a multi-byte UTF-8
	 * character comes out as several chars; only plain ASCII text survives unchanged.
	 */
	private static String readAsset(AssetManager assets, String fileName) throws IOException {
		InputStream stream = assets.open(fileName);
		StringBuffer buffer = new StringBuffer();
		while (true) {
			int read = stream.read();
			if (read < 0) {
				return new String(buffer);
			}
			buffer.append((char) read);
		}
	}

	/**
	 * Picks the first usable id: the telephony device id, then the secure android_id when that is
	 * null or blank, then Build.SERIAL when android_id is null or the listed value. A null context
	 * or any exception gives "".
	 */
	public static String getDeviceIdentifier(Context context) {
		String sDeviceId;
		if (context == null) {
			sDeviceId = "";
		}
		else {
			try {
				sDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (sDeviceId == null || sDeviceId.trim().length() == 0) {
					sDeviceId = Settings.Secure.getString(HoudiniApplication.getResolver(), "android_id");
					if (sDeviceId == null) {
						sDeviceId = Build.SERIAL;
					}
					else if (sDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
						// Android ID shared by many devices, not usable as an identifier
						sDeviceId = Build.SERIAL;
					}
					if (sDeviceId == null) {
						sDeviceId = "";
					}
				}
			} catch (Exception ex) {
				Crittercism.logHandledException(ex);
				sDeviceId = "";
			}
		}
		return sDeviceId;
	}

	// Does nothing.
	public static void reset() {}

	// Does nothing.
	public static void refresh() {}

	// Does nothing.
	public static void cleanup() {}

	/**
	 * Executes the POST and adds its sizes to the traffic totals. Sizes are entity content lengths
	 * read before and after the call; the operation label is the URI from its last '/', so a URI
	 * ending in /GetMDN logs "/GetMDN". A POST without an entity throws NullPointerException to
	 * the caller.
	 */
	public static HttpResponse executePostAndLogTraffic(HttpClient client, HttpPost post) throws IOException {
		long sent = post.getEntity().getContentLength();
		HttpResponse response = client.execute(post);
		long received = response.getEntity().getContentLength();
		String sUrl = post.getURI().toASCIIString();
		logTraffic(sent, received, sUrl.substring(sUrl.lastIndexOf('/')));
		return response;
	}

	/**
	 * PUT variant; the label is a fixed string rather than taken from the URI.
	 */
	public static HttpResponse executePutAndLogTraffic(HttpClient client, HttpPut put) throws IOException {
		long sent = put.getEntity().getContentLength();
		HttpResponse response = client.execute(put);
		long received = response.getEntity().getContentLength();
		put.getURI().toASCIIString();
		logTraffic(sent, received, "/amazonupload");
		return response;
	}

	/**
	 * Adds sizes to NativeService.bytesSent and bytesReceived, sent counting only when positive.
	 * With the uselog preference on, a line is appended to the log preference: sNow +
	 * "/GetMDN\nS:120B R:300B T:420B\r\n" for 120 bytes sent and 300 received. The log grows with
	 * each call until deleted through showTrafficLog.
	 */
	public static void logTraffic(long sent, long received, String sOperation) {
		try {
			String sNow = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
			if (sent > 0L) {
				NativeService.bytesSent += sent;
			}
			NativeService.bytesReceived += received;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NativeService.context);
			if (prefs.getBoolean("uselog", false)) {
				String sLog = prefs.getString("log", "-start-\r\n");
				String sUpdatedLog = sLog + sNow + sOperation + "\nS:" + sent + "B R:" + received + "B T:" + (sent + received) + "\r\n";
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("log", sUpdatedLog);
				ed.commit();
			}
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		} catch (OutOfMemoryError ex) {
			Crittercism.logHandledException(ex);
		}
	}

	/**
	 * Shows the stored traffic log in a dialog; Delete runs DeleteLogClickListener and OK just
	 * closes it.
	 */
	public static void showTrafficLog(Context context) {
		String sLog = PreferenceManager.getDefaultSharedPreferences(context).getString("log", "-start-\r\n");
		View view = LayoutInflater.from(context).inflate(R.layout.logview, null);
		((TextView) view.findViewById(R.id.textmsg)).setText(sLog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Log");
		builder.setView(view);
		builder.setPositiveButton("OK", null);
		builder.setNegativeButton("Delete", new DeleteLogClickListener());
		builder.create().show();
	}

	// Finds the longest known calling code (up to four digits) at the start of the own number
	public static String detectCountryCode(Context context) {
		String sCode;
		try {
			int iLength = 4;
			sCode = "";
			String sNumber = NativeService.loadRealmDn(context);
			// Needs at least four chars and tries the first 4, 3, 2 and 1 chars against the
			// table's values. For an own number starting "4412", "4412" and "441" are not calling
			// codes but "44" is, so "44" is returned. No match, a shorter number or a prefix that
			// is not a number gives "".
			if (sNumber != null && sNumber.length() >= 4) {
				while (iLength > 0) {
					sCode = sNumber.substring(0, iLength);
					if (countryCallingCodes.containsValue(Integer.parseInt(sCode))) {
						return sCode;
					}
					iLength--;
					sCode = "";
				}
				return sCode;
			}
		} catch (Exception ex) {
			sCode = "";
		}
		return sCode;
	}

	/**
	 * Reverse lookup by linear scan, returning the first ISO code whose calling code equals the
	 * parsed argument in HashMap order, so "1" may give US, CA or PR. No match or a non-numeric
	 * argument gives "".
	 */
	public static String countryIsoForCallingCode(String sCallingCode) {
		String sIso = "";
		try {
			Iterator iterator = countryCallingCodes.entrySet().iterator();
			Map.Entry entry;
			do {
				if (!iterator.hasNext()) {
					return "";
				}
				entry = (Map.Entry) iterator.next();
			} while (((Integer) entry.getValue()).intValue() != Integer.parseInt(sCallingCode));
			sIso = (String) entry.getKey();
		} catch (Exception ex) {}
		return sIso;
	}

	/**
	 * Places a SIP call without finishing the calling activity.
	 */
	public static void makeSipCall(Context context, String sCallee) {
		makeSipCall(context, sCallee, Boolean.valueOf(false));
	}

	/**
	 * Starts a SIP call to sCallee after line breaks are removed. It proceeds only with no phone
	 * call off-hook and the SIP state NULL or DISCONNECTED, and needs SIP registration; with
	 * mediaReady, callActive and a foreign number a confirmation dialog asks first. When SIP is
	 * busy with the same number the dialer opens; otherwise a toast explains why no call was made.
	 * Exceptions are swallowed.
	 */
	public static void makeSipCall(Context context, String sCallee, Boolean bFinish) {
		try {
			if (sCallee != null && sCallee.length() != 0) {
				String sNumber = sCallee.replace("\r", "").replace("\n", "");
				pjsip_inv_state callState = NativeService.getCurrentSipState();
				if (!isInCall(context) && (callState == pjsip_inv_state.PJSIP_INV_STATE_NULL
						|| callState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)) {
					if (!NativeService.getPjThread().isSipRegistered()) {
						Toast.makeText(context, R.string.failed_to_make_the_call_not_registered, Toast.LENGTH_LONG).show();
					}
					else if (NativeService.getPjThread().isSipRegistered()) {
						if (NativeService.mediaReady) {
							// isForeignNumber without idd compares against the own number's
							// calling code, not the network country.
							boolean bIsInternationalCall = isForeignNumber(context, sNumber, false);
							if (NativeService.callActive && bIsInternationalCall) {
								// The dialog title shows the number with the prefix from
								// getCallPrefixByNetwork added by normalizeNumber;
								// SipCallClickListener, DismissAndFinishClickListener and
								// OpenNumberpadClickListener handle call, cancel and edit.
								String sCallPrefix = getCallPrefixByNetwork(context, true);
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(" " + PhoneNumberUtils.formatNumber(normalizeNumber(sCallPrefix, sNumber)));
								builder.setMessage(R.string.international_call_warning);
								builder.setPositiveButton(R.string.call_button, new SipCallClickListener(sCallPrefix, sNumber, context, bFinish));
								builder.setCancelable(false);
								builder.setNegativeButton(R.string.cancel, new DismissAndFinishClickListener(bFinish, context));
								builder.setNeutralButton(R.string.edit_button, new OpenNumberpadClickListener(context, sCallPrefix, sNumber, bFinish));
								try {
									builder.create().show();
									return;
								} catch (Exception ex) {
									Crittercism.logHandledException(ex);
									return;
								}
							}
						}
						// On success both the previous and current SIP states are set to CALLING
						// before listeners are notified, and the current number is taken from the
						// SIP thread.
						if (!NativeService.getPjThread().makeCall(sNumber)) {
							Toast.makeText(context, R.string.failed_to_make_the_call_poor_internet, Toast.LENGTH_LONG).show();
						}
						else {
							NativeService.setPreviousSipState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
							NativeService.setCurrentSipState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
							NativeService.setCurrentNumber(NativeService.getPjThread().getCurrentNumber());
							NativeService.notifyCallStarted();
						}
					}
					else {
						Toast.makeText(context, R.string.failed_to_make_the_call_not_registered, Toast.LENGTH_LONG).show();
					}
					// bFinish closes the calling screen after the attempt; context must then be an
					// Activity, or the cast throws and is swallowed.
					if (bFinish) {
						((Activity) context).finish();
					}
				}
				else if (isCurrentCallNumber(sNumber)) {
					context.startActivity(new Intent(context, DialerActivity.class));
				}
				else {
					Toast.makeText(context, R.string.sip_call_unavailable_while_in_phone_call, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(context, R.string.please_specify_destination, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {}
	}

	/**
	 * API level 19 or higher.
	 */
	public static boolean supportsKitKat() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * Publishes the unread count to a launcher badge content provider. Zero updates the existing
	 * row for this package to 0; any other count inserts a row with package, inbox class and
	 * count. Errors are reported and swallowed, so a missing provider only produces a report.
	 */
	static void updateBadgeCount(Context context) {
		try {
			new MessageStore(context);
			int iUnread = MessageStore.countUnread();
			if (iUnread == 0) {
				try {
					ContentValues values = new ContentValues();
					values.put("badgecount", Integer.valueOf(0));
					context.getContentResolver().update(Uri.parse("content://com.sec.badge/apps"), values, "package=?",
							new String[]{context.getPackageName()});
				} catch (Exception ex) {
					Crittercism.logHandledException(ex);
				}
			}
			else {
				try {
					ContentValues values = new ContentValues();
					values.put("package", context.getPackageName());
					values.put("class", "com.eldetor.pro.mms.InboxActivity");
					values.put("badgecount", Integer.valueOf(iUnread));
					context.getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), values);
				} catch (Exception ex) {
					Crittercism.logHandledException(ex);
				}
			}
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
	}

	/**
	 * Only OFFHOOK counts as a call, so a ringing phone returns false. A null context returns
	 * false.
	 */
	static boolean isInCall(Context context) {
		return context == null ? false : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	// Retries with a growing sample size while decoding runs out of memory
	public static Bitmap decodeBitmapBytes(byte[] data, int length) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		// Sample sizes 1 to 32 are tried in steps of 1 after each OutOfMemoryError; BitmapFactory
		// rounds a size down to a power of two, so some steps decode at the same scale. A null
		// from the decoder ends the loop at once, and 32 failures return null.
		while (options.inSampleSize <= 32) {
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
				Log.d("ChatMMS", "Decoded successfully for sampleSize " + options.inSampleSize);
			} catch (OutOfMemoryError e) {
				Log.e("ChatMMS", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
						+ " retrying with higher value");
				options.inSampleSize++;
				continue;
			}
			break;
		}
		return bitmap;
	}

	/**
	 * Same retry scheme as decodeBitmapBytes, applied to a resource id.
	 */
	public static Bitmap decodeBitmapResource(Resources resources, int resId) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		while (options.inSampleSize <= 32) {
			try {
				bitmap = BitmapFactory.decodeResource(resources, resId, options);
				Log.d("ChatMMS", "Decoded successfully for sampleSize " + options.inSampleSize);
			} catch (OutOfMemoryError e) {
				Log.e("ChatMMS", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
						+ " retrying with higher value");
				options.inSampleSize++;
				continue;
			}
			break;
		}
		return bitmap;
	}

	/** Reads a stream to its end, whatever length it declares; the caller closes it. */
	static byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = stream.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toByteArray();
	}

	public static Bitmap decodeBitmapStream(InputStream stream) {
		Bitmap bitmap = null;
		// The stream can be read only once, so it is buffered for the retries below.
		byte[] data;
		try {
			data = readFully(stream);
		} catch (Exception e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		while (options.inSampleSize <= 32) {
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				Log.d("ChatMMS", "Decoded successfully for sampleSize " + options.inSampleSize);
			} catch (OutOfMemoryError e) {
				Log.e("ChatMMS", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
						+ " retrying with higher value");
				options.inSampleSize++;
				continue;
			}
			break;
		}
		return bitmap;
	}

	/**
	 * Detaches the image from the view. The drawable is cast to BitmapDrawable, so a view showing
	 * another drawable type throws ClassCastException to the caller.
	 */
	public static void clearImage(ImageView view) {
		if (view != null) {
			BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
			if (drawable != null) {
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null) {
					bitmap.isRecycled();
				}
			}
			view.setImageDrawable(null);
		}
	}

	/**
	 * Decodes an image URI scaled so its width stays near the image_width preference (default 640,
	 * or 64 for thumbnails) and rotated upright. Orientation comes from the media store's
	 * orientation column when exactly one row exists, otherwise from the EXIF tag of the file at
	 * sPath. Any error is reported and returns null, or whatever bitmap was reached.
	 */
	public static Bitmap loadScaledBitmap(Uri uri, String sPath, boolean bThumbnail) {
		Bitmap bitmap = null;
		try {
			InputStream boundsStream = HoudiniApplication.getResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only dimensions; the stream is reopened for the real decode
			// because a consumed stream cannot be rewound.
			options.inJustDecodeBounds = true;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			Cursor cursor = HoudiniApplication.getResolver().query(uri, new String[]{"orientation"}, null, null, null);
			int orientation;
			if (cursor == null) {
				orientation = -1;
			}
			else if (cursor.getCount() != 1) {
				orientation = -1;
			}
			else {
				cursor.moveToFirst();
				orientation = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			int height;
			int width;
			// For 90 and 270 degrees the stored width and height are swapped so the comparison
			// uses the upright size.
			if (orientation != 90 && orientation != 270) {
				width = options.outWidth;
				height = options.outHeight;
			}
			else {
				width = options.outHeight;
				height = options.outWidth;
			}
			InputStream imageStream = HoudiniApplication.getResolver().openInputStream(uri);
			int maxWidth = Integer.parseInt(HoudiniMmsActivity.prefs.getString("image_width", "640").trim());
			if (bThumbnail) {
				maxWidth = 64;
			}
			if (width > maxWidth) {
				// The sample size is the larger ratio truncated: 4000 by 3000 with maxWidth 640
				// gives max(6.25, 4.69) = 6.25, so 6, which the decoder rounds down to 4. Only the
				// width decides whether to subsample.
				float scale = Math.max((float) width / maxWidth, (float) height / maxWidth);
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inSampleSize = (int) scale;
				decodeOptions.inPurgeable = true;
				decodeOptions.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
			}
			else {
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inPurgeable = true;
				decodeOptions.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
			}
			imageStream.close();
			// A positive store orientation is applied directly; zero or -1 falls back to EXIF,
			// where 6, 3 and 8 rotate by 90, 180 and 270 degrees and other values leave the matrix
			// empty.
			if (orientation > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			else {
				// No orientation in the media store, fall back to the EXIF tag
				Matrix matrix = new Matrix();
				int exifOrientation = new ExifInterface(sPath).getAttributeInt("Orientation", -1);
				if (exifOrientation != 1) {
					if (exifOrientation == 6) {
						matrix.postRotate(90.0F);
					}
					else if (exifOrientation == 3) {
						matrix.postRotate(180.0F);
					}
					else if (exifOrientation == 8) {
						matrix.postRotate(270.0F);
					}
				}
				// The bitmap is recreated through the matrix even when no rotation was set.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (OutOfMemoryError e) {
			Crittercism.logHandledException(e);
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}
		return bitmap;
	}

	/**
	 * Starts WifiStateUpdateRunnable on a new thread with idd and force, only when SIP is enabled;
	 * otherwise nothing happens.
	 */
	public static void startBackgroundRegistration(Context context, boolean idd, boolean force) {
		boolean mediaReady = NativeService.mediaReady;
		if (NativeService.sipEnabled) {
			new Thread(new WifiStateUpdateRunnable(context, idd, force)).start();	                			
		}
	}

	/**
	 * Reports the device location to the server and returns that call's result. On success it
	 * waits 3 seconds, asks for the roaming status and, if false, waits 2 more seconds and asks
	 * once more, so the caller blocks 3 to 5 seconds. A positive status sets callActive,
	 * broadcasts roamingRegStatusChanged with statusRoaming true when it was not already set, and
	 * fetches the SIP configuration.
	 */
	public static Boolean registerRoaming(Context context){
	   	Boolean bCheckInRoaming = false;
	   	Boolean bRoamingReturn = true;
		String SipUserId = NativeService.resolveRealmDn(true, context);
		bRoamingReturn = ContactResolver.updateLocation(context, SipUserId);
		if (bRoamingReturn == true) {					
		   	//Wait for three Second
		   	Boolean bRoamingStatus = false;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();  
			}
			
			bRoamingStatus = ContactResolver.getMyRoamingStatus(context, SipUserId);  
	    	if (bRoamingStatus == false) {
	    		try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();  
				}
    			
    			bRoamingStatus = ContactResolver.getMyRoamingStatus(context, SipUserId);  
	    	}
			if (bRoamingStatus) {			
				if (!NativeService.callActive) {
					NativeService.callActive = true;  
					// The broadcast goes through LocalBroadcastManager, so only receivers in this
					// process see it; appContext is preferred when set.
					Intent intent = new Intent("roamingRegStatusChanged");
					intent.putExtra("statusRoaming", true);
					if (AppUtils.appContext != null) {
					    LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
					}
					else {
					    LocalBroadcastManager.getInstance(HoudiniApplication.getAppContext()).sendBroadcast(intent);
					}
				}
			
				bCheckInRoaming= ContactResolver.fetchSipConfig();
			}				
		}	
		return bRoamingReturn;

	}		
	
	/**
	 * Cancels the location with the server, clears callActive and broadcasts statusRoaming false
	 * if it was set, then refetches the SIP configuration. Returns false when that fetch fails,
	 * otherwise the cancel result.
	 */
	public static Boolean unregisterRoaming(Context context){		   	
		Boolean bRoamingReturn = true;
		String SipUserId = NativeService.resolveRealmDn(true, context);
		bRoamingReturn = ContactResolver.cancelLocation(context, SipUserId);
		if (NativeService.callActive) {
			NativeService.callActive = false;  
			Intent intent = new Intent("roamingRegStatusChanged");
			intent.putExtra("statusRoaming", false);
			if (AppUtils.appContext != null) {
			    LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
			}
			else {
			    LocalBroadcastManager.getInstance(HoudiniApplication.getAppContext()).sendBroadcast(intent);
			}
		}
		if (!ContactResolver.fetchSipConfig().booleanValue()){
			return false;
		}			
		
		return bRoamingReturn;
	}			
			
	/**
	 * Removes call notification 666 and unregisters both click receivers, nulling each. An
	 * exception, for example from the first unregister, skips what follows and is reported.
	 */
	public static void clearCallNotification(Context context) {
	    try {
		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
		    mNotificationManager.cancel(666);
			if (clickReceiver != null) {
		    	context.unregisterReceiver(clickReceiver);
		    	clickReceiver = null;
			}
			if (hangupReceiver != null) {
		    	context.unregisterReceiver(hangupReceiver);
		    	hangupReceiver = null;
			}			
	    }
	    catch (Exception ex) {
	    	Crittercism.logHandledException(ex); 
	    }
	}	
	
	/**
	 * Posts the ongoing call notification 666 with a custom layout and hang-up and call buttons.
	 * Both buttons send the same "click" broadcast with hangup "1", and HangUpCallReceiver and
	 * IncomingCallDialerReceiver are both registered for "click", so each tap reaches both.
	 * Tapping the body opens DialerActivity with hangup "0".
	 */
	public static void showCallInProgressNotification(Context context, String sName, String message) {
	    try {
		    //code to display a permanent notification
		    long when = System.currentTimeMillis();
		    String sUpdateText = context.getResources().getString(R.string.inchat_call);
		    Notification notification = new Notification(R.drawable.phone_call, sUpdateText,  when);
		    
		    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.incall_notification);
		    views.setImageViewResource(R.id.image, R.drawable.icon);
		    views.setTextViewText(R.id.title, context.getResources().getString(R.string.talking_with) + sName);
		    views.setTextViewText(R.id.text, message);
		    notification.contentView = views;
		    
		    Intent intentHangup = new Intent("click");
		    intentHangup.putExtra("hangup", "1");
		    // Two intents with equal action and request code 0 resolve to the same PendingIntent,
		    // so both buttons share one.
		    PendingIntent pendingHangup = PendingIntent.getBroadcast(context, 0, intentHangup, 0);
		    views.setOnClickPendingIntent(R.id.buttonHangup, pendingHangup);		    
			    
		    Intent intentClick = new Intent("click");
		    intentClick.putExtra("hangup", "1");
		    PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, 0);
		    views.setOnClickPendingIntent(R.id.buttonCall, pendingIntentClick);		    
		    
		    // Receivers from a previous call are unregistered first so they are not registered
		    // twice; errors there are ignored.
		    try {
			    if (clickReceiver != null) {
			    	context.unregisterReceiver(clickReceiver);
			    }
			    if (hangupReceiver != null) {
			    	context.unregisterReceiver(hangupReceiver);
			    }			    
		    } catch(Exception ex) {} 
		    
			clickReceiver = new HangUpCallReceiver(context);
			hangupReceiver = new IncomingCallDialerReceiver();
	    	context.registerReceiver(clickReceiver,new IntentFilter("click"));
	    	context.registerReceiver(hangupReceiver,new IntentFilter("click")); 
		    
		    // The PendingIntent to launch our activity if the user selects this notification
		    Intent intent = new Intent(context, DialerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			
		    intent.putExtra("hangup", "0");
		    notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		    // FLAG_NO_CLEAR keeps the notification through clear-all; clearCallNotification
		    // removes it.
		    notification.flags |= Notification.FLAG_NO_CLEAR;
		    notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		    NotificationManager nm = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);    
		    nm.notify(666, notification);
	    }
	    catch (Exception ex) {
	    	Crittercism.logHandledException(ex);
	    }
	}	

	// Does nothing.
	public static void release() {}
	
	/**
	 * Asks whether to import SMS from the stock app. The positive button carries the "no" string
	 * and does nothing; the negative button, carrying "yes", runs ExtractSmsClickListener with
	 * updateAlreadyImported.
	 */
	public static void showImportSmsDialog(Context context, final boolean updateAlreadyImported) {
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.import_sms_stock_popup1));
			builder.setMessage(context.getResources().getString(R.string.import_sms_stock_popup2));
			builder.setPositiveButton(context.getResources().getString(R.string.no), new NoOpClickListener());
			builder.setNegativeButton(context.getResources().getString(R.string.yes), new ExtractSmsClickListener(context, updateAlreadyImported));
			builder.show();
		}
	}	

	/**
	 * Lists the non-empty MMSC URLs of the current carrier APN rows. Above API 16 the query goes
	 * through DbQuery with carrierColumns; older versions query every column. Any exception, such
	 * as a missing table or a null mmsc value, stops the scan and returns the URLs found so far.
	 */
	public static List getMmscUrls(Context context) {
		List mmscUrls = new ArrayList();
		try
		{    
			// Is this Jelly Bean?
			if (Build.VERSION.SDK_INT > 16) {
				ContentResolver cr = context.getContentResolver();
				Cursor c = com.eldetor.pro.mms.db.DbQuery.query(context, cr, Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"), carrierColumns);					
				if (c.moveToFirst()) {  
					do {
						if (c.getString(c.getColumnIndex("mmsc")).length() > 0) {        
			        		mmscUrls.add(c.getString(c.getColumnIndex("mmsc")));
				        }
				    } while (c.moveToNext());
				}			
				c.close();
			}
			else {
				ContentResolver cr = context.getContentResolver();
				Cursor c = cr.query(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"), null,null, null,null);				  
				if (c.moveToFirst()) {  
					do {
						if (c.getString(c.getColumnIndex("mmsc")).length() > 0) {      
			        		mmscUrls.add(c.getString(c.getColumnIndex("mmsc")));
				        }
				    } while (c.moveToNext());
				}			
				c.close();
			}
		} catch (Exception e) {}		
		return mmscUrls;
	}
	
	/**
	 * Builds one "mmsc|proxy|port" string per current APN row with a non-empty MMSC; before API 17
	 * non-blank user and password are appended too. The array has settingsCount slots: unused
	 * slots stay null, and a row beyond the last slot throws inside the try, so the rows already
	 * stored are returned.
	 */
	public static String[] getMmsApnSettings(Context context, Integer settingsCount) {
		String[] apnSettings = new String[settingsCount];
		Integer settingsIdx = 0;  
		try
		{    
			// Is this Jelly Bean?
			if (Build.VERSION.SDK_INT > 16) {
				ContentResolver cr = context.getContentResolver();
				Cursor c = com.eldetor.pro.mms.db.DbQuery.query(context, cr, Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"), carrierColumns);					
				if (c.moveToFirst()) {  
					do {
						if (c.getString(c.getColumnIndex("mmsc")).length() > 0) {     
							String sMmsApnSetting = c.getString(c.getColumnIndex("mmsc"));       							    
			        		if (c.getString(c.getColumnIndex("mmsproxy")).trim().length() > 0) {
			        			// Each part is appended only when non-blank: MMSC m, blank proxy
			        			// and port 80 give "m|80".
			        			sMmsApnSetting += "|" + c.getString(c.getColumnIndex("mmsproxy"));    
			        		}
			        		if (c.getString(c.getColumnIndex("mmsport")).trim().length() > 0) {
			        			sMmsApnSetting += "|" + c.getString(c.getColumnIndex("mmsport"));    
			        		}	        				        			
							apnSettings[settingsIdx] = sMmsApnSetting;  
							settingsIdx++;
				        }
				    } while (c.moveToNext());
				}			
				c.close();
			}
			else {
				ContentResolver cr = context.getContentResolver();
				Cursor c = cr.query(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"), null,null, null,null);				  
				if (c.moveToFirst()) {  
					do {
						if (c.getString(c.getColumnIndex("mmsc")).length() > 0) {      
	        				String sMmsApnSetting = c.getString(c.getColumnIndex("mmsc"));       							    
	        				if (c.getString(c.getColumnIndex("mmsproxy")).trim().length() > 0) {
	        					sMmsApnSetting += "|" + c.getString(c.getColumnIndex("mmsproxy"));    
	        				}
	        				if (c.getString(c.getColumnIndex("mmsport")).trim().length() > 0) {
	        					sMmsApnSetting += "|" + c.getString(c.getColumnIndex("mmsport"));    
	        				}	        				
	        				
	        				if (c.getString(c.getColumnIndex("user")).trim().length() > 0) {
	        					sMmsApnSetting += "|" + c.getString(c.getColumnIndex("user"));    
	        				}
	        				if (c.getString(c.getColumnIndex("password")).trim().length() > 0) {
	        					sMmsApnSetting += "|" + c.getString(c.getColumnIndex("password"));    
	        				}	        					        				
	        				
							apnSettings[settingsIdx] = sMmsApnSetting;  
							settingsIdx++;                          
				        }
				    } while (c.moveToNext());
				}			
				c.close();
			}
		} catch (Exception e) {}		
		return apnSettings;		
	}
	
    /**
     * Completes an APN string of the form mmsc|proxy[|port] from the provider_values resource. The
     * first entry that contains the whole input string is taken, and its tokens after the first
     * two fill in the rest. Without such an entry, with fewer than four entry tokens or with a
     * one-token input, the input is returned unchanged.
     */
    public static String resolveMmsProviderUrl(Context context, String fullApnUrl){
    	String apnUrl = fullApnUrl;
    	String providerMmsc = "";
    	StringTokenizer urlTokens = new StringTokenizer(apnUrl, "|");
    	int urlTokensCount = urlTokens.countTokens();
    	StringTokenizer providerTokens;
    	Integer providerTokensCount;
    	String resolvedUrl;
    	try
    	{
	    	if (urlTokensCount > 0) {
	    		providerMmsc = urlTokens.nextToken();  
	    		if (urlTokensCount >= 2) {
	    			urlTokens.nextToken();  
	    		}
	    	}    
	    	  
	    	String[] networkProviders = context.getResources().getStringArray(R.array.provider_values);	    	
	        for (int i = 0; i < networkProviders.length; i++)
	        {
	        	if (networkProviders[i].contains(fullApnUrl))
	        	{
	        		providerMmsc = networkProviders[i];   
	        		break;      
	        	}
	        }
	        
	    	providerTokens = new StringTokenizer(providerMmsc, "|");
	    	providerTokensCount = providerTokens.countTokens();
	    	// Without a matching entry providerMmsc is just the input's first token, one token, so
	    	// this returns the input.
	    	if (providerTokensCount <= 3 || urlTokensCount <= 1) {
	    		return apnUrl;
	    	}
	    	// Skip the provider name and MMSC
	    	providerTokens.nextToken();  
	    	providerTokens.nextToken();
	    	// With entry e1|e2|e3|e4|e5, input u1|u2 becomes u1|u2|e3|e4|e5, while input u1|u2|u3
	    	// skips e3 and becomes u1|u2|u3|e4|e5; a fifth entry token is added only when present.
	    	if (urlTokensCount == 2) { 
	    		apnUrl = apnUrl + "|" + providerTokens.nextToken();
	    	}
	    	else {
	    		providerTokens.nextToken();
	    	}
	    	resolvedUrl = apnUrl + "|" + providerTokens.nextToken();  
    	}
    	catch (Exception ex) {
    		// A tokenizer running out of tokens returns the input unchanged.
    		return apnUrl;
    	}
    	try
        {
    		if (providerTokensCount >= 5) {  
    			resolvedUrl = resolvedUrl + "|" + providerTokens.nextToken();     
    		}
    		return resolvedUrl;
        }
        catch (Exception ex) {
        	return resolvedUrl;
        }		        
    }  
	
	/**
	 * Reads AIRPLANE_MODE_ON from system settings; a missing value counts as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

	/**
	 * Shows the unlimited Wi-Fi calling notice when SIP is enabled and either the user asked for
	 * it or the displayUnlimitedWifiCalling preference is "no", mediaReady is false and the SIP
	 * status string reads "Registered". OK runs SaveTimestampClickListener.
	 */
	public static void showUnlimitedWifiDialog(Context context, boolean isManualRefresh) {
		if (NativeService.sipEnabled == false) {
			return;
		}
	
		try
		{
			String sRegistrationStatus = "Not Registered";  
			try{
				// A failure to read the status keeps "Not Registered", which never triggers the
				// automatic notice.
				sRegistrationStatus = NativeService.getPjThread().getRegStatusString();
			}
			catch (Exception ex){}			
	
		    String displayUnlimitedWifiCalling = PreferenceManager.getDefaultSharedPreferences(context).getString("displayUnlimitedWifiCalling", "no");
			if (isManualRefresh || (displayUnlimitedWifiCalling.contentEquals("no") && (NativeService.mediaReady == false && (sRegistrationStatus == "Registered")))) { 
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.display_unlimited_wifi_calling)
					.setPositiveButton( 
						context.getResources().getString(R.string.ok), 
						new SaveTimestampClickListener(context)
					)
					.show();
				}
		}
		catch (Exception ex) {
    		Crittercism.logHandledException(ex);
    	}
	}

	/**
	 * Inserts iCount synthetic messages into MessageStore, but only while NativeService.busy is
	 * true; otherwise it returns at once, so the calls from the invite methods do nothing then.
	 * Timestamps advance cumulatively: cal gains iCtr + 1 seconds each round, so messages land 1,
	 * 3, 6 and 10 seconds after now. isFrom picks between the two insertMessageWithType argument
	 * sets.
	 */
	public static void generateTestMessages(String myMdn, String sender, Integer iCount, String msg, boolean isFrom) {
    	if (NativeService.busy == false) {
    		return;
    	}
    	Integer iCtr = 0;
    	Calendar cal = Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			
    	Long msgId;

    	MessageStore messageStore = new MessageStore(AppUtils.appContext);
    	try {
			while (iCtr < iCount) {
				UUID uuid = java.util.UUID.randomUUID();
				cal.add(Calendar.SECOND, iCtr+1);
				String whenReceived = sdf.format(cal.getTime()); 
				if (isFrom == false) {
					msgId = messageStore.insertMessageWithType(myMdn, null, myMdn, "", whenReceived + ".SSS", msg + "\n" + whenReceived, null, -1, 0, true, uuid.toString(), sender, false, sender, myMdn, "", 0);
				}
				else {
					msgId = messageStore.insertMessageWithType(null, myMdn, myMdn, "", whenReceived, msg + "\n" + whenReceived, null, -1, 4, true, uuid.toString(), "", false, null, "", null, 1);
				}
				iCtr++;
			}   			
    	} catch (Exception e) {}
	}
	
	/**
	 * Exact string comparison with the SIP thread's current number; a null number or any exception
	 * gives false.
	 */
	public static boolean isCurrentCallNumber(String dstMdn) {
		boolean bIsCurrentCallNumber = false;
       	try {
       		String currentNumber = NativeService.getPjThread().getCurrentNumber();
       		if (currentNumber != null && currentNumber.contentEquals(dstMdn)) {
       			bIsCurrentCallNumber = true;  
       		}
       		}catch (Exception ex){}
   		return bIsCurrentCallNumber;
    }	
	
   	/**
   	 * Queues an MMS send on a new MmsSender thread. It returns true once the thread is
   	 * started, not once the message is sent. It refuses while callActive is set, for an empty
   	 * recipient, or when there is neither text nor an attachment. The Handler is created on the
   	 * calling thread, which must have a Looper.
   	 */
   	public static boolean sendMmsMessage(Context context, String recipient, String msg, String attach_path, int iWidth, int iAttachType, long iId) {
    		if (NativeService.callActive) {
    			return false;
    		}  
   			if (recipient != null && recipient.length() == 0) {
   				return false;
   			}
   			
       		String from = NativeService.loadRealmDn(context);
   			  			
			// The text check runs before the null-recipient check, so a null recipient with no
			// text and no attachment returns false without the toast.
			if (msg == null || msg.length() == 0) { 
				if (attach_path == null	){
					return false;				
				}
			}
			
			if (recipient == null) {
				Toast.makeText(context, R.string.Cannot_send_to_a_recipient_that_has_no_mobile_number, Toast.LENGTH_SHORT).show();
				return false;
			}	
						
			String sDeviceId = getDeviceIdentifier(context);
	    		            
			new MessageStore(context);
			// The message's soap flag is cleared and the chat redrawn as completed before the
			// sender thread starts.
			MessageStore.setSoapFlag(iId, false);
					
			AppUtils.refreshChatState(true);
			// MmsSender gets this Handler, bound to the caller's Looper.
			Handler handler = new Handler();

			MmsSender deviceChecker=new MmsSender(handler,context, "","",from, recipient, "",msg,attach_path,iAttachType,sDeviceId,iWidth,iId);
			Thread thread=new Thread(deviceChecker);
			thread.start();		
       		return true;
    }  	
    
	/**
	 * Stores an outgoing message for the normalized recipient and schedules SendMmsRunnable 20 ms
	 * later on the calling thread's Looper. If the insert fails, a toast reports it and nothing is
	 * sent.
	 */
	public static void storeAndSendSms(Context context, String sRecipient, final String sMessage, final String sAttachPath) {
		boolean bIsCallInProgress = NativeService.callActive;
		String sUuid = java.util.UUID.randomUUID().toString();
		String sRealRecipient = ContactResolver.normalizeNumber(context, sRecipient);
		long messageId = 0;
		try {
			Time now = new Time();
			now.setToNow();
			MessageStore messageStore = new MessageStore(context);
			android.text.format.DateFormat df = new android.text.format.DateFormat();
			// The row gets the current time in yyyy-MM-dd kk:mm:ss form, and the id returned here
			// is the one the send below uses.
			messageId = messageStore.insertMessageBasic(null, sRealRecipient, sRealRecipient, "", android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date()).toString(), sMessage, sAttachPath, -1, 1, false, sUuid, "", false);
		} catch (Exception e) {
			Toast.makeText(context, R.string.Failed_to_store_sent_message, Toast.LENGTH_LONG).show();    
			return;
    	}		 		 
    	
    	Boolean bProcessOnServer = false;
    	MessageStore messageStore = new MessageStore(context);
    	// Soap flag false and status 1 are written before the send is scheduled.
    	MessageStore.setSoapFlag(messageId, bProcessOnServer);    
		messageStore.setStatusAndTransfer(messageId, 1);
		Runnable runnable;
		int iDelay = 20;
		runnable = new SendMmsRunnable(context, sRealRecipient, sMessage, messageId, sAttachPath);
		new Handler().postDelayed(runnable, iDelay);
	}
			
    /**
     * Sends the message through a ContactResolver built from the given data and returns
     * sendMessage's result code; the Handler binds to the calling thread's Looper.
     */
    static int handleSendMessageError(Context context, String sRecipient, String sMessage, String sAttachPath, long messageId, String sUuid) {
        Handler handler=new Handler();

		String sDid = NativeService.loadRealmDn(context);
		
    	ContactResolver contactResolver = new ContactResolver(context,handler,sDid,sRecipient,"",sMessage,sAttachPath,-1,sRecipient,messageId,sUuid);
        int nReturn = contactResolver.sendMessage();
        return nReturn;
    }
    
	/**
	 * Appends up to iMaxRecipients call-log numbers to sMdnList as "number," entries and returns
	 * the list. A number is skipped when shorter than 8 chars after '+' is removed, not a
	 * well-formed SMS address, already in the list, or already sent the invitation text per
	 * MessageStore.hasMessageOrSecure.
	 */
	public static String collectRecentCallNumbers(Context context, int iMaxRecipients, String sMdnList) {
		Uri callUri = Uri.parse("content://call_log/calls");
		Cursor sCallLogs = context.getContentResolver().query(callUri, null,null,null,null);				
		String sMdn = "";
		int iRecipients = 0;
		try {
			if (sCallLogs.moveToFirst()) {
				do {					
					if (iRecipients == iMaxRecipients) {
						return sMdnList;
					}
					String sCallDate = sCallLogs.getString(sCallLogs.getColumnIndex("date"));
					sMdn = sCallLogs.getString(sCallLogs.getColumnIndex("number"));
					sMdn = sMdn.replace("+", "");  
					String sCallType = sCallLogs.getString(sCallLogs.getColumnIndex("type"));
					if (sMdn.length() < 8) {
						continue;
					}
					
					if (PhoneNumberUtils.isWellFormedSmsAddress(sMdn) == false) {
						continue;
					}
					sMdn = AppUtils.stripPhoneFormatting(sMdn);
					sMdn = ContactResolver.normalizeNumber(context, sMdn);
					sMdn = sMdn.replace(" ", "");   
					// Membership is a substring test, so a number contained in a longer listed one
					// counts as present: "23456789" is found inside "123456789,".
					if (sMdnList.contains(sMdn) == false) {
						String sNotAskedAlready = context.getResources().getString(R.string.invitation_text);
	 					if (MessageStore.hasMessageOrSecure(sMdn, sNotAskedAlready) == false) {
							// Only normalized numbers longer than 7 chars are counted and added.
							if (sMdn.length() > 7) {
								iRecipients++;  
								sMdnList = sMdnList + sMdn + ","; 
							} 
	 					}
					}
				} while (sCallLogs.moveToNext());
			}			
		} catch (Exception ex) {
		} finally {
			if (sCallLogs != null) {
				sCallLogs.close();
			}
		}
		return sMdnList;	
	}	  	    
	
	/**
	 * Adds numbers from sent SMS, then from the inbox, to sMdnList. The iMaxRecipients limit
	 * applies to each box separately, so up to twice that many can be added. Short numbers,
	 * activation-code texts mentioning inChat, badly formed addresses, listed numbers and numbers
	 * already invited are skipped.
	 */
	public static String collectRecentSmsNumbers(Context context, int iMaxRecipients, String sMdnList) {
		ArrayList smsArrayList = new ArrayList();
		ArrayList dateArrayList = new ArrayList();
		
		Uri uri;
		String[] uris = new String[2];
		uris[0] = "content://sms/sent";
		uris[1] = "content://sms/inbox";
		
		String sMdn;
		String sUri = "";
		for (int k = 0; k < 2; k++) {
			try
			{
				if (k == 0) {
					sUri = uris[k];
				}
				if (k == 1) {
					sUri = uris[k];								
				}
				uri = Uri.parse(sUri);
				Cursor sSystemSms = context.getContentResolver().query(uri, null,null, null,null);				
				if (sSystemSms.moveToFirst()) {  
					int iRecipients = 0;
					do {				
						if (iRecipients == iMaxRecipients) {
							break;
						}
						sSystemSms.getString(0);
						ContentValues values = new ContentValues();      
						values.put("read", false);
						String sCall = sSystemSms.getString(sSystemSms.getColumnIndex("address"));
						String sMessage = sSystemSms.getString(sSystemSms.getColumnIndex("body"));
						Double timeStamp = sSystemSms.getDouble(sSystemSms.getColumnIndex("date"));
						int iMdnLength = sCall.length();
						if (iMdnLength < 8) {
							continue;
						}
						
						if (sMessage != null) {
							int pos = sMessage.indexOf("Your activation code:");
							if (pos != -1) {
								if (sMessage.indexOf("inChat") != -1) {
									continue;
								}
							}
						}

						if (PhoneNumberUtils.isWellFormedSmsAddress(sCall) == false) {
							continue;
						}	
						sMdn = AppUtils.stripPhoneFormatting(sCall);
						sMdn = ContactResolver.normalizeNumber(context, sMdn);
						sMdn = sMdn.replace(" ", "");  
						
						if (sMdnList.contains(sMdn) == false) {
							String sNotAskedAlready = context.getResources().getString(R.string.invitation_text);
		 					if (MessageStore.hasMessageOrSecure(sMdn, sNotAskedAlready) == false) {
								if (sMdn.length() > 0) {
									sMdnList = sMdnList + sMdn + ","; 
									smsArrayList.add(sMdn);
									dateArrayList.add(timeStamp);
									iRecipients++;  
								} 
		 					}
						}
					} while (sSystemSms.moveToNext());
				} 
				sSystemSms.close();
			}  	
			catch (Exception e) {
				// An exception in either box, including a null cursor, stops the whole scan and
				// returns the list built so far.
				break;
			}
		}    
		return sMdnList;
	}	  
 
	/**
	 * Shows a progress dialog and runs InviteProgressRunnable with the dialog and invitation text
	 * on a new thread.
	 */
	public static void importContacts(Context context) {
    	String sInvitation = context.getResources().getString(R.string.invitation_text);
		String sTitle = context.getResources().getString(R.string.please_wait);
		String sMessage = context.getResources().getString(R.string.extracting_contacts);  
		ProgressDialog dialog = ProgressDialog.show(context, sTitle, sMessage);
		new Thread(new InviteProgressRunnable(context, dialog, sInvitation)).start();                                                                                   
	}
	
	/**
	 * Posts invite notification 123321 listing recent contacts not yet invited. InviteBuddyCounter
	 * steps: -1 becomes 0, 0 and 1 are incremented, 2 stays 2, and only a stored 3 returns without
	 * a notification.
	 */
	public static void showInviteNotification(Context context) {
		generateTestMessages("22222222222", "alarm", 1, "showInviteNotification", false);
		//Counter Releated logic
		Integer iInviteBuddyCounter = PreferenceManager.getDefaultSharedPreferences(context).getInt("InviteBuddyCounter", -1);
		if(iInviteBuddyCounter == -1)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("InviteBuddyCounter",0); 
			ed.commit();
		}
		else if (iInviteBuddyCounter < 2){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("InviteBuddyCounter",iInviteBuddyCounter + 1); 
			ed.commit();
		}			
		else if(iInviteBuddyCounter == 3){
			return;
		}
		//Ends of Counter related logic
		
		try {			
			generateTestMessages("22222222222", "alarm", 1, "DISPLAY NOTIFICATION", false);
			String sUpdateText = context.getResources().getString(R.string.call_for_free);
			String sThreeLineUpdateText = context.getResources().getString(R.string.invite_call_free_more_less);

			String sTickerUpdateText = context.getResources().getString(R.string.inchat_reminder);
			Notification notification = new Notification(R.drawable.icon, sTickerUpdateText,  System.currentTimeMillis());  
			
			// Recent recipients come first; their comma count decides how many SMS numbers, then
			// call-log numbers, are requested to reach six.
			String sRecipients = MessageStore.getRecentRecipients(context.getResources().getString(R.string.invitation_text));  
			int iRecipients = 0;
			for (int i = 0; i < sRecipients.length(); i++) {
				if (sRecipients.charAt(i) == ',') {
					iRecipients++;  
				}
			}
			if (iRecipients < 6) {
				sRecipients = collectRecentSmsNumbers(context, (6 - iRecipients), sRecipients);
			}  

			iRecipients = 0;
			for (int i = 0; i < sRecipients.length(); i++) {
				if (sRecipients.charAt(i) == ',') {
					iRecipients++;  
				}
			}
			if (iRecipients < 6) {
				sRecipients = collectRecentCallNumbers(context, (6 - iRecipients), sRecipients);
			}			
			
			// The PendingIntent to launch our activity if the user selects this notification
			Intent intent = new Intent(context, HoudiniMmsManyActivity.class);		
			intent.putExtra("recipient", sRecipients);  
			intent.putExtra("isgroup", 0);
			intent.putExtra("msg", context.getResources().getString(R.string.invitation_text));
			intent.putExtra("InviteBuddy","InviteBuddy");
			intent.putExtra("attach_path","");
			intent.putExtra("attach_type",-1);
			intent.putExtra("FromNotification","FromNotification");
			// isgroup is put twice; the later value 1 is the one the intent carries.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			
			intent.putExtra("isgroup", 1);
												
			notification.setLatestEventInfo(context, sUpdateText, sThreeLineUpdateText,
					PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));		
					
			notification.defaults = 0;
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300; //Set led blink
			notification.ledOffMS = 300; //Set led blink    	
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);  
			try {
				mNotificationManager.cancel(123321);
			}
			catch (Exception ex) {
				String sFrom = ex.getMessage();
			}
			mNotificationManager.notify(123321, notification);			
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}
	}

	/**
	 * Decides whether the invite notification is due. The first call only stores the time.
	 * Afterwards the first reminder comes once a full day has passed and later ones after at least
	 * five days, each time storing the new time.
	 */
	public static void checkInviteReminder() {
		generateTestMessages("22222222222", "alarm", 1, "showInviteNotificationFromAlarmStart: ", true);
		
	  	Context context = NativeService.context;
	  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Date dateNow = new Date();
			
	  	long now = dateNow.getTime();
	  	
	  	boolean neverNotified = prefs.getBoolean("nevernotified",true);
	  	long lastNotification = prefs.getLong("lastinvitenotification",0);
	  	  	
	  	if (lastNotification == 0){
	  		SharedPreferences.Editor ed = prefs.edit();  
	  		ed.putLong("lastinvitenotification", now);
	  		ed.commit();	      
			return;
	  	}
	  	
	  	// Days since the last invite notification
		int iLastInviteFriendsDays = (int) (((((now - lastNotification) / 1000) / 60) / 60) / 24);
		
		generateTestMessages("22222222222", "alarm", 1, "lastInviteFriendsDays: " + iLastInviteFriendsDays, true);
	 
		// Days are whole by integer division, 36 hours giving 1 and 119 hours 4. nevernotified is
		// cleared and the time stored even when showInviteNotification returned early because of
		// its counter.
		if (iLastInviteFriendsDays > 0 && neverNotified){	
			showInviteNotification(context);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("nevernotified", false); 
			ed.putLong("lastinvitenotification", now);
			ed.commit(); 
		}  
		else if (iLastInviteFriendsDays >= 5 && !neverNotified){
			showInviteNotification(context);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("nevernotified", false); 
			ed.putLong("lastinvitenotification", now);	
			ed.commit();  
		}
	}			
	
    /**
     * Plays a file on the chat screen's shared MediaPlayer, releasing any previous player first,
     * at a volume scaled from the system stream: level 5 of 15 gives 0.33. Returns the length in
     * whole seconds, 12500 ms giving 12, or 0 on an IOException; other exceptions reach the
     * caller.
     */
    public static int playAudioFile(Context context, String sAudioFilePath) {
    	if (HoudiniMmsActivity.mediaPlayer == null) {
    		HoudiniMmsActivity.mediaPlayer = new MediaPlayer();
    	}
    	else {
    		HoudiniMmsActivity.mediaPlayer.release();
    		HoudiniMmsActivity.mediaPlayer = null;
    		HoudiniMmsActivity.mediaPlayer = new MediaPlayer();
    	}
    	MediaController mediaController = new MediaController(context);
    	int duration = 0;
	    try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	        float level = (float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

	        HoudiniMmsActivity.mediaPlayer.setVolume(level, level);
	        
	        HoudiniMmsActivity.mediaPlayer.setDataSource(sAudioFilePath);
			HoudiniMmsActivity.mediaPlayer.prepare();
			HoudiniMmsActivity.mediaPlayer.start();
		    duration = HoudiniMmsActivity.mediaPlayer.getDuration() / 1000;
		    HoudiniMmsActivity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());	
	    } catch (IOException e) {} 
	    return duration; 
    } 	 
 
    /**
     * Releases the shared player and leaves a new, unprepared one in its place, so mediaPlayer is
     * non-null afterwards; nothing happens when it is null.
     */
    public static void stopAudio() {
       	if (HoudiniMmsActivity.mediaPlayer != null) {
			HoudiniMmsActivity.mediaPlayer.release();
			HoudiniMmsActivity.mediaPlayer = null;
			HoudiniMmsActivity.mediaPlayer = new MediaPlayer();
		}	
    }
   	 
    /**
     * Pauses unless playback is at the end, and returns the position in whole seconds; 0 when
     * there is no player or anything throws.
     */
    public static int pauseAudio() {
		int duration = 0;
    	try {
        	if (HoudiniMmsActivity.mediaPlayer != null) {
        		int  iCurrentPositionInMilliseconds;
        		iCurrentPositionInMilliseconds = HoudiniMmsActivity.mediaPlayer.getCurrentPosition();
        		int iDurationInMilliseconds = HoudiniMmsActivity.mediaPlayer.getDuration();
    			if (iCurrentPositionInMilliseconds != iDurationInMilliseconds) { 
		    		HoudiniMmsActivity.mediaPlayer.pause();
    			}
    			duration = HoudiniMmsActivity.mediaPlayer.getCurrentPosition() / 1000;
			}
    	} catch (Exception e) {}
    	return duration;  
    }
    
    /**
     * Starts or resumes the shared player; errors are swallowed.
     */
    public static void resumeAudio() {
    	try
    	{
    		if (HoudiniMmsActivity.mediaPlayer != null) {
    			HoudiniMmsActivity.mediaPlayer.start(); 
    		}
    	}
    	catch (Exception e){
    		String error = e.toString();
    	}    	
    }   
    
    /**
     * cursor is in seconds and is converted to milliseconds.
     */
    public static void seekAudio(int cursor) {
    	try
    	{
    		if (HoudiniMmsActivity.mediaPlayer != null) {
    			HoudiniMmsActivity.mediaPlayer.seekTo(cursor * 1000);
    		}
    	}
    	catch (Exception e){
    		String error = e.toString();
    	}    	
    }   

    /**
     * Current position in whole seconds, or 0 without a player.
     */
    public static int getPlaybackProgress() {
    	if (HoudiniMmsActivity.mediaPlayer != null) {
    		return HoudiniMmsActivity.mediaPlayer.getCurrentPosition() / 1000;
		} 
    	return 0;
    }
    
    /**
     * Constant false.
     */
    public static boolean isRecordingSupported(){
    	return false;
    }
    
    /**
     * Constant false.
     */
    public static boolean isPlaybackSupported() {
    	return false;
    }   
    
    /**
     * Shuts the SIP thread down, waits 1 second, restarts SIP, resets the registration status code
     * to 0 and starts ResetServiceRunnable on a new thread. An exception silently ends the
     * sequence at the failing step.
     */
    public static void restartSipStack() {
    	try {
		    NativeService.getPjThread().shutdown();
			Thread.sleep(1000);  
			NativeService.restartSip();
		    NativeService.getPjThread().setRegStatusCode(0);
		    new Thread(new ResetServiceRunnable()).start(); 
		} catch (Exception e) {}  
    } 

	/**
	 * Returns the prefixcall preference, "FirstPull" when unset, or "" if reading throws.
	 */
	public static String getPrefixForCall(Context context) {
	    String sPrefixCall = "";
	    try {
	    	sPrefixCall = PreferenceManager.getDefaultSharedPreferences(context).getString("prefixcall", "FirstPull");
	    } catch (Exception ex){ }
	    return sPrefixCall;
	}

	/**
	 * isWifi selects prefixcallRON, otherwise prefixcallROFF; both default to "FirstPull".
	 */
	public static String getCallPrefixByNetwork(Context context, boolean isWifi) {
	    String sPrefixCall = "";
	    try {
	    	if (isWifi) {
	    		sPrefixCall = PreferenceManager.getDefaultSharedPreferences(context).getString("prefixcallRON", "FirstPull");
	    	}
	    	else {
	    		sPrefixCall = PreferenceManager.getDefaultSharedPreferences(context).getString("prefixcallROFF", "FirstPull");
	    	}
	    } catch (Exception ex){ }
	    return sPrefixCall;
	}	
	
	/**
	 * Places a call without finishing the calling activity.
	 */
	public static void callNumber(Context context, String sCallee) {
		placeCallOrDial(context, sCallee, false);
	}
	
	/**
	 * Places a phone call through the platform dialer. It refuses with a toast while callActive is
	 * set, with sendMethod 2, or while a SIP number is current. A foreign number, checked against
	 * the network country, first shows a confirmation dialog; an empty callee opens the dial pad
	 * instead.
	 */
	public static void placeCallOrDial(Context context, String sCallee, Boolean bFinish) {
		try {
			if (NativeService.callActive) {
				Toast.makeText(context, R.string.call_not_available_settings, Toast.LENGTH_LONG).show();  
				return;
			}
			
			if (NativeService.sendMethod == 2) {
				Toast.makeText(context, R.string.call_not_available_settings, Toast.LENGTH_LONG).show();  
				return;
			}
	
			pjsip_inv_state callState = NativeService.getCurrentSipState();
			String sCurrentNumber = NativeService.getCurrentNumber();
			if ((sCurrentNumber != null) && (sCurrentNumber.length() > 0)) {
				Toast.makeText(context, R.string.sip_call_unavailable_while_in_phone_call, Toast.LENGTH_LONG).show();  
				return;
			}		

			boolean bIsInternationalCall = isForeignNumber(context, sCallee, true); 
			if (sCallee.length() > 0) {
				if (bIsInternationalCall) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        
			        String sCallPrefix = "";
					// The prefix comes from prefixcallROFF when mediaReady is set and from
					// prefixcall otherwise.
					if (NativeService.mediaReady) {
			        	sCallPrefix = AppUtils.getCallPrefixByNetwork(context, false);
			        }
			        else {   	
			        	sCallPrefix = getPrefixForCall(context);
			        }
			      
			        builder.setTitle(" " + PhoneNumberUtils.formatNumber(normalizeNumber(sCallPrefix, sCallee)));
			        
			        builder.setMessage(R.string.international_call_warning);
	        		builder.setPositiveButton(R.string.call_button, new DialClickListener2(sCallPrefix, sCallee, context, bFinish)); 
			       	builder.setCancelable(false);
			        builder.setNegativeButton(R.string.cancel, new DismissAndFinishClickListener(bFinish, context));	
			        builder.setNeutralButton(R.string.edit_button, new OpenNumberpadClickListener(context, sCallPrefix, sCallee, bFinish)); 
			        try {
			        	builder.create().show();
			        } catch (Exception ex) {
			        	Crittercism.logHandledException(ex);
			        }
					return;
				}
				
				String telString;
				// Numbers of 11 chars or more get a '+', but any "+1" then drops every plus sign:
				// "12345678901" dials tel:12345678901 and "44123456789" dials tel:+44123456789.
				if (sCallee.length() < 11) {
					telString = "tel:" + sCallee;
				}
				else {
					telString = "tel:" + "+" + sCallee;
				}
            	if (telString.indexOf("+1") != -1) {
            		telString = telString.replace("+", "");
   	            }
				Intent dial = new Intent(Intent.ACTION_CALL); 
				dial.setData(Uri.parse(telString));
				context.startActivity(dial);
			}
			else {
				Intent dial = new Intent(Intent.ACTION_DIAL); 
				dial.setData(Uri.parse("tel:"));
				context.startActivity(dial);				
			}
			// bFinish closes the calling Activity after dialing or opening the pad.
			if (bFinish) {
				((Activity)context).finish();
			}
		} catch (Exception ex) {}  
	}
	
	/**
	 * Prefixes recipient with sCallPrefix unless it already starts with it, ignoring case: prefix
	 * "00" turns "4412" into "004412" and leaves "004412" alone. A recipient shorter than the
	 * prefix, or a null on either side, comes back unchanged.
	 */
	static String normalizeNumber(String sCallPrefix, String recipient) {	
        int iRecipientLength = 0;  
		if (recipient != null) {
			iRecipientLength = recipient.length();  
		}
        int iPrefixLength = 0;
		if (sCallPrefix != null) {
			iPrefixLength = sCallPrefix.length();  
		}
		
    	if ((recipient != null) && (sCallPrefix != null)) {
        	if (iRecipientLength >= iPrefixLength) {
        		String sRecipientPrefix = recipient.substring(0, iPrefixLength);
        		if ((sCallPrefix.equalsIgnoreCase(sRecipientPrefix)) == false) {
        			recipient = sCallPrefix + recipient;  
        		}
        	}
    	}	
		return recipient;
	}

	/** The JPEG quality for sent images, pref "image_compression" (default "75"). */
	public static String getImageCompression(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("image_compression", "75");
	}

	// Another name the callers use for makeSipCall.

	public static void placeCall(Context context, String sCallee) {
		makeSipCall(context, sCallee);
	}

	// Debug and resource-release hooks left at their call sites as statements; there is nothing
	// for them to do.
	public static void releaseMediaResources() {}
	public static void releaseSipResources() {}
	public static void releaseStorageResources() {}
	public static void trace() {}
	public static void traceRequest() {}
	public static void doNothing() {}
	public static void gogogoMakeStreets() {}
}
