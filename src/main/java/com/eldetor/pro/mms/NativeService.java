package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.pjsip.pjsua.PjThread;
import org.pjsip.pjsua.pjsip_inv_state;

import com.android.vending.billing.IInAppBillingService;

/**
 * The app's own background service. It runs the SIP engine, the startup and keep-alive work, the
 * delivery-status poll and the billing binding, and holds the process-wide state (own number,
 * account secret, server addresses, send method, SIP call state) that the rest of the app reads
 * through its static members. It is started with startService and never bound.
 */
public class NativeService extends Service {

	/** Preference key of the server base address; every server address is derived from it. */
	static final String PREF_SERVER_URL = "server_url";
	static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8181";
	/** Delay of the message check that follows a send. */
	private static final long NICE_MODE_DELAY_MS = 10000L;

	public static NativeService Instance = null;
	/** Service context; null while the service is not running. */
	public static Context context = null;
	public static final String canonicalName = NativeService.class.getCanonicalName();
	public static PowerManager powerManager = null;
	/** Shared wake lock: taken when a push arrives, released after an incoming call. */
	public static PowerManager.WakeLock wakeLock = null;
	/** Billing binder; null while disconnected. */
	public static IInAppBillingService appState = null;

	/** 0 = cellular only, 1 = internet then cellular, 2 = internet only (pref "sendmethod"). */
	public static int sendMethod = 1;
	/** Wi-Fi roaming registered (set by AppUtils.registerRoaming/unregisterRoaming). */
	public static boolean callActive = false;
	/** Edition switches: VoIP calling, server messaging ("IKS"), cellular calls preferred, debug logger. */
	public static boolean sipEnabled = true;
	public static boolean serviceEnabled = true;
	public static boolean mediaReady = false;
	public static boolean busy = false;
	/** Pref "nicemode": 160-char SMS counter and smaller emoticons. */
	public static boolean niceMode = false;
	/** Non-zero while a message check is scheduled (cleared by RegistrationCheckRunnable). */
	public static int niceModeScheduled = 0;
	/** Roaming (un)registration must be retried. */
	public static boolean incomingPending = false;

	/** Own number (international digits), pref "realmdn". */
	public static String realmDn = "";
	/** Account secret sent as "secret"; "" until provisioned. */
	public static String password = "";
	public static String gcmRegId = "";

	/** JSON methods: serviceUrl + "/Method". */
	public static String serviceUrl;
	/** SOAP namespace. */
	public static String serverUrl;
	/** Base address ending in "/": SOAP action prefix. */
	public static String serverBaseUrl;
	/** SOAP transport: host, port, path and timeout (ms). */
	public static String serverHost;
	public static int serverPort;
	public static String servicePath;
	public static int connectTimeout = 20000;

	/** Unix seconds of the last subscription query and its cached result (0 = active; -1 until a server answer). */
	public static long lastSyncTime = 0;
	public static int lastCode = -1;
	/** Remaining trial count (GetTrial). */
	public static long retryDelay = 0;
	/** Traffic counters in bytes. */
	public static long bytesSent = 0;
	public static long bytesReceived = 0;
	/** Unsent drafts per recipient. */
	public static HashMap pendingRequests = new HashMap();

	public static boolean useAlternateSipConfig = false;
	private static SipConfig defaultSipConfig = null;
	private static SipConfig alternateSipConfig = null;
	private static SipConfig activeSipConfig = null;

	private static PjThread pjThread = null;
	private static pjsip_inv_state currentSipState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private static pjsip_inv_state previousSipState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	/** Call state the call notification was last set for. */
	private static pjsip_inv_state notifiedSipState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private static String currentNumber = "";
	private static Date lastStateChange = null;
	private static Date sipLastOnRegState = null;
	private static Date sipLastOnIncomingCall = null;

	private static Handler handler = null;
	private static Timer timer = null;
	private static DeliveryStatusChecker deliveryChecker = null;

	/** Ends the keep-alive loop. */
	volatile boolean destroyed = false;
	/** Set while the SIP stack restarts; cleared by ResetServiceRunnable. */
	public boolean resetPending = false;
	private NativeServiceConnection billingConnection = null;

	static {
		setServerUrl(DEFAULT_SERVER_URL);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		Instance = this;
		// Background server calls need a context after a boot start; a screen's context set
		// earlier is kept, since sending casts it to Activity.
		if (ContactResolver.appContext == null) {
			ContactResolver.appContext = this;
		}
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, canonicalName);
		wakeLock.setReferenceCounted(false);
		handler = new Handler();
		timer = new Timer(true);
		loadSettings(this);
		loadRealmDn(this);

		defaultSipConfig = new SipConfig(this);
		alternateSipConfig = new SipConfig(this);
		activeSipConfig = new SipConfig(this);
		restartSip();

		new Thread(new NativeStartupRunnable(this)).start();
		new Thread(new RegistrationKeepAlive(this, this)).start();
		deliveryChecker = new DeliveryStatusChecker(this);
		new Thread(deliveryChecker).start();

		billingConnection = new NativeServiceConnection();
		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		try {
			if (!bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE)) {
				billingConnection = null;
			}
		} catch (Exception ex) {
			billingConnection = null;
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		if (pjThread != null) {
			pjThread.shutdown();
		}
		if (deliveryChecker != null) {
			deliveryChecker.stop();
		}
		if (billingConnection != null) {
			unbindService(billingConnection);
			billingConnection = null;
		}
		appState = null;
		timer.cancel();
		timer = null;
		niceModeScheduled = 0;
		handler = null;
		context = null;
		Instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the settings the service state starts from: the server base address (pref
	 * "server_url"), the send method (pref "sendmethod": soap 1, onlysoap 2, nosoap 0) and nice
	 * mode. Callable before the service starts.
	 */
	public static void loadSettings(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		setServerUrl(prefs.getString(PREF_SERVER_URL, DEFAULT_SERVER_URL));
		String method = prefs.getString("sendmethod", "soap");
		if (method.equals("onlysoap")) {
			sendMethod = 2;
		} else if (method.equals("nosoap")) {
			sendMethod = 0;
		} else {
			sendMethod = 1;
		}
		niceMode = prefs.getBoolean("nicemode", false);
	}

	/**
	 * Derives the server fields from one base address, e.g. "http://127.0.0.1:8181":
	 * serverBaseUrl "http://127.0.0.1:8181/", serviceUrl ".../houdini.asmx" (JSON methods),
	 * serverUrl the SOAP namespace, and host, port and "/service.asmx" for the SOAP transport.
	 */
	private static void setServerUrl(String base) {
		URI uri = URI.create(base.endsWith("/") ? base : base + "/");
		serverBaseUrl = uri.toString();
		serverUrl = serverBaseUrl;
		serviceUrl = serverBaseUrl + "houdini.asmx";
		serverHost = uri.getHost();
		serverPort = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
		servicePath = uri.getPath() + "service.asmx";
		org.a.b.e.scheme = uri.getScheme();
	}

	/**
	 * Reads the own number from pref "realmdn" into realmDn and returns it.
	 */
	public static String loadRealmDn(Context ctx) {
		if (ctx != null) {
			realmDn = PreferenceManager.getDefaultSharedPreferences(ctx).getString("realmdn", "");
		}
		return realmDn;
	}

	/**
	 * The own number used as SIP user id; "" while not registered. With provision set, a
	 * registered number without an account secret is provisioned first.
	 */
	public static String resolveRealmDn(boolean provision, Context ctx) {
		loadRealmDn(ctx);
		if (provision && realmDn.length() > 0 && password.length() == 0) {
			provisionAccount(false, ctx);
		}
		return realmDn;
	}

	/**
	 * Obtains the account secret for the own number from the server and keeps it in password.
	 * The endpoint is this app's: POST serviceUrl + "/Provision" with {"did", "deviceid",
	 * "gcmregid", "force"} (force asks for a new secret), reply {"d":{"status":0,"secret":"..."}}.
	 * It also hands the server the current GCM registration id. Returns whether a secret was
	 * obtained.
	 */
	public static Boolean provisionAccount(Boolean force, Context ctx) {
		String did = loadRealmDn(ctx);
		if (did.length() == 0) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("deviceid", AppUtils.getDeviceIdentifier(ctx));
			jsonObject.put("gcmregid", gcmRegId == null ? "" : gcmRegId);
			jsonObject.put("force", force.booleanValue());
			HttpPost httpRequest = new HttpPost(serviceUrl + "/Provision");
			httpRequest.addHeader("Accept", "application/json");
			httpRequest.addHeader("Content-Type", "application/json; charset=utf-8");
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			entity.setContentType("application/json; charset=utf-8");
			httpRequest.setEntity(entity);
			HttpResponse response = AppUtils.executePostAndLogTraffic(HttpClientFactory.getClient(), httpRequest);
			String responseText = EntityUtils.toString(response.getEntity());
			if (responseText.length() < 5 || responseText.charAt(2) != 'd') {
				return false;
			}
			JSONObject responseObject = new JSONObject(responseText.substring(5, responseText.length() - 1));
			String secret = responseObject.getInt("status") == 0 ? responseObject.getString("secret") : "";
			if (secret.length() > 0) {
				password = secret;
				return true;
			}
		} catch (Exception ex) {
			Crittercism.logHandledException(ex);
		}
		return false;
	}

	/** Number of app screens in the foreground. */
	public static int getUserCount() {
		return MyActivity.foregroundCount;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		return AppUtils.isNetworkConnected(ctx);
	}

	public static AudioManager getAudioManager(Context ctx) {
		return ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}

	public static IInAppBillingService getAppState() {
		return appState;
	}

	/** The running service, whose resetPending flag tracks a SIP restart. */
	public static NativeService getSendQueue() {
		return Instance;
	}

	/** Queues a delivery-status poll for a sent message. */
	public static void enqueueWork(String internalId) {
		if (deliveryChecker != null) {
			deliveryChecker.enqueue(internalId);
		}
	}

	/** Schedules one message check shortly after a send, unless one is already scheduled. */
	public static void scheduleNiceMode() {
		if (niceModeScheduled == 0 && timer != null) {
			niceModeScheduled = 1;
			timer.schedule(new PeriodicRegistrationTask(), NICE_MODE_DELAY_MS);
		}
	}

	/** Shows a long toast from any thread. */
	public static void postOnMainThread(String message) {
		if (handler != null) {
			handler.post(new ToastRunnable(message));
		}
	}

	// SIP engine and call state

	public static PjThread getPjThread() {
		return pjThread;
	}

	/**
	 * Starts a new SIP engine thread; getPjThread returns it from then on. Nothing is pushed to
	 * it yet, so the next config fetch pushes the config even when unchanged.
	 */
	public static void restartSip() {
		if (Instance != null) {
			Instance.resetPending = true;
		}
		if (activeSipConfig != null) {
			activeSipConfig.loaded = false;
		}
		pjThread = new PjThread(context, new PjsipCallback((byte) 0));
		new Thread(pjThread).start();
	}

	/**
	 * A new engine knows no account yet: it gets the last SIP config, or one is fetched (the
	 * fetch pushes it).
	 */
	public static void onSipStarted(Context ctx) {
		SipConfig config = activeSipConfig;
		if (config != null && config.loaded && pjThread != null) {
			pjThread.setSipConfig(config.stunServer, config.turnServer, config.turnUser, config.turnPassword,
					config.username, config.password, config.sipServer);
		} else {
			new Thread(new ResetServiceRunnable()).start();
		}
	}

	/**
	 * Keeps the ongoing-call notification in step with the call state: shown while a call is
	 * placed or talking, removed once it is over.
	 */
	static void updateSipStatus(Context ctx) {
		pjsip_inv_state state = currentSipState;
		if (ctx == null || state == notifiedSipState) {
			return;
		}
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING || state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			AppUtils.showCallInProgressNotification(ctx, currentNumber, currentNumber);
			notifiedSipState = state;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_NULL || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			AppUtils.clearCallNotification(ctx);
			notifiedSipState = state;
		}
	}

	/** Opens the in-call screen for the call just placed. */
	public static void notifyCallStarted() {
		new IncomingCallDialerReceiver().onReceive(context, null);
	}

	/** Opens the in-call screen for an incoming call. */
	public static void showIncomingDialer() {
		new IncomingCallDialerReceiver().onReceive(context, null);
	}

	public static pjsip_inv_state getCurrentSipState() {
		return currentSipState;
	}

	public static void setCurrentSipState(pjsip_inv_state state) {
		currentSipState = state;
	}

	/** CALLING for an outgoing call, INCOMING for an incoming one. */
	public static pjsip_inv_state getPreviousSipState() {
		return previousSipState;
	}

	public static void setPreviousSipState(pjsip_inv_state state) {
		previousSipState = state;
	}

	public static void setCurrentNumber(String number) {
		currentNumber = number;
	}

	/** Number of the SIP call in progress; empty when there is none. */
	public static String getCurrentNumber() {
		return currentNumber;
	}

	/** When the call was confirmed; null before. */
	public static Date getLastStateChange() {
		return lastStateChange;
	}

	public static void setLastStateChange(Date date) {
		lastStateChange = date;
	}

	public static void setSipLastOnRegState(Date date) {
		sipLastOnRegState = date;
	}

	public static void setSipLastOnIncomingCall(Date date) {
		sipLastOnIncomingCall = date;
	}

	public static SipConfig getDefaultSipConfig() {
		return defaultSipConfig;
	}

	public static SipConfig getAlternateSipConfig() {
		return alternateSipConfig;
	}

	/** The config last pushed to the SIP engine. */
	public static SipConfig getActiveSipConfig() {
		return activeSipConfig;
	}
}
