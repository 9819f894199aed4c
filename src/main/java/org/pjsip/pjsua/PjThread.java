/*
 * Runs the pjsua native library on a single worker thread. run loads the library, then loops every
 * 200 ms over requests that the public methods leave in volatile fields (a number to call,
 * hang-up, answer, DTMF, mute, audio routes, hold, re-invite) and carries each one out through
 * pjsua. Events from the library come in through the nested PjAppCallback, which updates the
 * shared call state, registration code and current number before passing each event to the
 * PjCallback given to the constructor. setSipConfig has to come first, because makeCall refuses
 * until the loop has built a sip_config and restarted pjsua with it. shutdown ends the loop, and
 * pjsua is then destroyed.
 */
package org.pjsip.pjsua;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PjThread implements Runnable {

	/**
	 * checkCallQuality compares the code from pjsua.getCallQuality with each getQuality value, so
	 * a code matching none of them, such as 3, becomes QUALITY_UNKNOWN.
	 */
	public enum CallQuality {
		QUALITY_UNKNOWN(0),
		QUALITY_GOOD(1),
		QUALITY_OK(2),
		QUALITY_BAD(4);
		
		private int quality;
		
		private CallQuality( int quality ) {
			this.quality = quality;
		}
		
		public final int getQuality() {
			return this.quality;
		}
	}
	
	
	/**
	 * With the loop sleeping 200 ms per pass, a quality poll happens roughly once every 15 passes.
	 */
	private static final long CHECK_CALL_QUALITY_EVERY_MS = 3000;
	public static PowerManager mPowerManager = null;
	public static PowerManager.WakeLock mWakeLock = null;
	private PjAppCallback appCallback;
	/**
	 * These seven fields are written by setSipConfig and read by checkSipConfigChanged, both under
	 * this object's lock, so the loop copies one consistent set.
	 */
	private String sipStun;
	private String sipTurn;
	private String sipTurnUser;
	private String sipTurnPass;
	private String sipUser;
	private String sipPass;
	private String sipSip;
	private volatile boolean mLibInitialized = false;
	private volatile boolean keepRunning = true;
	/**
	 * Full SIP URI waiting for the loop. While it is not null, makeCall refuses another call.
	 */
	private volatile String numberToCall = null;
	/**
	 * Set by makeCall, by checkNumberToCall and by onIncomingCall; it is package-visible so that
	 * PjAppCallback can write it.
	 */
	volatile String currentNumber = null;
	private volatile boolean hungUpCall = false;
	private volatile boolean answerCall = false;
	/**
	 * Last registration status code from onRegState, or 0 if none has arrived yet.
	 */
	volatile int regStatusCode = 0;
	/**
	 * 0 means no request is pending, so a keep-alive with timeout 0 is never sent.
	 */
	private volatile int keepAliveTimeout = 0;
	/**
	 * A later playDTMF call made before the loop takes the digits replaces them rather than adding
	 * to them.
	 */
	private volatile String playDTMF = "";
	private volatile boolean muteMic = false;
	private volatile boolean unmuteMic = false;
	/**
	 * Reflects what pjsua.isMicMuted reported after the last mute or unmute, not what was
	 * requested.
	 */
	private volatile boolean isMuted = false;
	private volatile boolean putOnHold = false;
	private volatile boolean reinvite = false;
	private volatile boolean doInputRoute = false;
	private volatile boolean doOutputRoute = false;
	/**
	 * The new* fields hold requested routes. inputRoute and outputRoute change only when pjsua
	 * accepts the change, so their getters report the route in effect.
	 */
	private volatile pjmedia_aud_dev_route newInputRoute = pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_DEFAULT;
	private volatile pjmedia_aud_dev_route newOutputRoute = pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_DEFAULT;
	private volatile pjmedia_aud_dev_route inputRoute = pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_DEFAULT;
	private volatile pjmedia_aud_dev_route outputRoute = pjmedia_aud_dev_route.PJMEDIA_AUD_DEV_ROUTE_DEFAULT;
	/**
	 * Written by PjAppCallback. playDTMF, muteMic and unmuteMic accept requests only while this is
	 * CONFIRMED, and checkCallQuality polls pjsua only then.
	 */
	volatile pjsip_inv_state sipInvState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private volatile CallQuality mCallQuality = PjThread.CallQuality.QUALITY_UNKNOWN;
	private long mLastCallQualityCheck = 0;
	/**
	 * Null until the loop has built its first config, and makeCall refuses while it is null.
	 */
	private volatile sip_config sipConfig = null;
	/**
	 * Cleared only after the restart finished without an exception, so a failed restart is tried
	 * again on the next pass and makeCall keeps refusing meanwhile.
	 */
	private volatile boolean sipConfigChanged = false;
	
	/**
	 * May be null; every use in this class checks for null first.
	 */
	PjCallback callback;
	
	
	/**
	 * Only stores the callback; loading the library is left to run, on whichever thread runs this
	 * Runnable.
	 */
	public PjThread( Context context, PjCallback callback ) {
		this.callback = callback;
	}
	
	
	public boolean isLibInitialized() {
		return mLibInitialized;
	}


	private void setLibInitialized(boolean mLibInitialized) {
		this.mLibInitialized = mLibInitialized;
	}


	private void setSipInvState(pjsip_inv_state sipInvState) {
		this.sipInvState = sipInvState;
	}


	public pjsip_inv_state getSipInvState() {
		return sipInvState;
	}


	public String getCurrentNumber() {
		return this.currentNumber;
	}


	@Override
	public void run() {
		// isLibInitialized stays false until initLib has loaded the library, set the callback
		// object and waited.
		mLibInitialized = false;
		
		// An exception from initLib is dropped here, and the flag check below decides whether the
		// loop runs.
		try {
			initLib();
		} catch (Exception e) {
		} 
		
		// Without the library the loop is skipped and run ends without calling pjsuaDestroy.
		if (!isLibInitialized()) {
			Log.d(CONST.TAG, "unable to load pjsua");
			keepRunning = false;
		}
	
		// Requests flagged by the public methods are carried out here, on this thread
		while ( keepRunning ) {
			
			// The config change is handled first in each pass, before the call requests. An
			// exception in any step skips the rest of that pass, including its sleep, and the loop
			// goes on.
			try {
				checkSipConfigChanged();
				checkNumberToCall();
				checkHungUpCall();
				checkAnswerCall();
				checkKeepAlive();
				checkPlayDTMF();
				checkMuteMic();
				checkUnmuteMic();
				checkSetInputRoute();
				checkSetOutputRoute();
				checkCallQuality();
				checkPutOnHold();
				checkReinvite();
				// This sleep sets how long a flagged request may wait before it is carried out.
				Thread.sleep( 200 );	
				
			} catch ( Exception e ) {
				e.printStackTrace();
			}
				
			Thread.yield();
		}
		
		// pjsua is destroyed only if the library had been loaded. An interrupt during the 2 s
		// sleep is printed, and run still ends.
		try {
			if ( isLibInitialized() ) {
				Log.d( CONST.TAG, "destroying pjsua...");
				pjsua.pjsuaDestroy();
				Thread.sleep(2000);
				Log.d( CONST.TAG, "pjsua destroyed.");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.d( CONST.TAG, "closing PjThread...");
	}
	
	
	/**
	 * Takes the text between "sip:" and the first following "@"; for example,
	 * "sip:100@host;transport=tcp" gives "100". Without a match, group(1) throws
	 * IllegalStateException, which the catch below turns into "unknown". A null argument throws
	 * before the try is reached.
	 */
	final String getCleanNumber( String sipCaller ) {
		Pattern pattern = Pattern.compile( "sip:(.+?)@" );
		Matcher matcher = pattern.matcher( sipCaller );
		matcher.find();

		String caller = "unknown";
		try {
			if ( matcher.groupCount() > 0 )
				caller = matcher.group( 1 );
		} catch ( Exception e ) {
			Log.d( CONST.TAG, "matcher exception: " + e.getMessage() );
		}

		return caller;
	}
	
	
	/**
	 * Builds a fresh sip_config from the stored fields, with fixed TCP transport and realm "*".
	 * For user 100 and server host, the id is "sip:100@host;transport=TCP" and the registrar is
	 * "sip:host;transport=TCP".
	 */
	private void checkSipConfigChanged() {
		if ( isLibInitialized() && sipConfigChanged ) {
			sip_config sipConfig = new sip_config();
			synchronized ( this ) {
			sipConfig.setStun( this.sipStun );
			sipConfig.setTurnserver( this.sipTurn );
			sipConfig.setTurnuser( this.sipTurnUser );
			sipConfig.setTurnpass( this.sipTurnPass );
			sipConfig.setUsername( this.sipUser );
			sipConfig.setPassword( this.sipPass );
			sipConfig.setSip( this.sipSip );
			}
			sipConfig.setProtocol( "TCP" );
			sipConfig.setRealm( "*" );
			sipConfig.setId( 
					String.format("sip:%s@%s;transport=%s", 
							sipConfig.getUsername(), 
							sipConfig.getSip(), 
							sipConfig.getProtocol()) );
			sipConfig.setRegistrar( 
					String.format("sip:%s;transport=%s", 
							sipConfig.getSip(), 
							sipConfig.getProtocol()) );
			// The pjsua log is written to pjsua.log in the root of external storage.
			String logPath = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append("pjsua.log").toString();
			sipConfig.setLogMessages( 1 );
			sipConfig.setLogPath( logPath );
			sipConfig.setDeviceInfo( String.format("android %s/%s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL ));
			
			// Stored before the restart, so makeCall could use the new server once
			// sipConfigChanged is cleared below.
			this.sipConfig = sipConfig;
			
			// The config is handed over first; the stack is then destroyed and started again, each
			// step 2 s apart. All of this runs on the loop thread, so other requests wait about 4
			// s.
			try {
				pjsua.setSipConfig( this.sipConfig );
				Log.d( CONST.TAG, "pjsuaDestroy" );
				Thread.sleep(2000);
				pjsua.pjsuaDestroy();
				Log.d( CONST.TAG, "pjsuaStart" );
				Thread.sleep(2000);
				pjsua.pjsuaStart();
				
				sipConfigChanged = false;
			} catch (Exception e) {
				Log.d( CONST.TAG, "error restarting pjsua: " + e.getMessage() );
			}
		}
	}
	
	
	private void checkNumberToCall()
	{
		if ( numberToCall != null ) {
			// For a URI queued by makeCall, this yields the same number makeCall already stored in
			// currentNumber.
			currentNumber = getCleanNumber( numberToCall );
			
			String sipUri = numberToCall;
			// Cleared before dialling, so makeCall can queue the next call at once and a failing
			// makeCall is not retried.
			numberToCall = null;
			pjsua.makeCall( sipUri );
		}
	}
	
	
	/**
	 * The flag is cleared before the request, so a hang-up that pjsua refuses (no call under way)
	 * is not kept for the next call. checkAnswerCall works the same way.
	 */
	private void checkHungUpCall() {
		if ( hungUpCall ) {
			hungUpCall = false;
			pjsua.hungUpCall();
		}
	}
	
	
	private void checkAnswerCall() {
		if ( answerCall ) {
			answerCall = false;
			pjsua.answerCall();
		}
	}
	
	
	/**
	 * Taking and clearing the value turns each keepAlive call into at most one pjsua request. A
	 * second keepAlive before the loop runs overrides the first.
	 */
	private void checkKeepAlive() {
		if ( keepAliveTimeout != 0 ) {
			int timeout = keepAliveTimeout;
			keepAliveTimeout = 0;
			pjsua.keepAlive( timeout );
		}
	}
	
	
	private void checkPlayDTMF() {
		if ( !playDTMF.equals("") ) {
			String digits = playDTMF;
			playDTMF = "";
			pjsua.playDTMF( digits );
		}
	}
	
	
	/**
	 * If mute and unmute are both flagged, the mute runs first in the same pass, so the microphone
	 * ends unmuted.
	 */
	private void checkMuteMic() {
		if ( muteMic ) {
			muteMic = !muteMic;
			pjsua.muteMic();
			isMuted = pjsua.isMicMuted();
		}
	}
	
	
	private void checkUnmuteMic() {
		if ( unmuteMic ) {
			unmuteMic = !unmuteMic;
			pjsua.unmuteMic();
			isMuted = pjsua.isMicMuted();
		}
	}
	
	
	/**
	 * If pjsua rejects the route, inputRoute keeps its old value and the request is not retried;
	 * checkSetOutputRoute works the same way.
	 */
	private void checkSetInputRoute() {
		if ( doInputRoute ) {
			doInputRoute = !doInputRoute;
			if ( pjsua.changeInputRoute( newInputRoute ) ) {
				 inputRoute = newInputRoute;
			}
		}
	}
	
	
	private void checkSetOutputRoute() {
		if ( doOutputRoute ) {
			doOutputRoute = !doOutputRoute;
			if ( pjsua.changeOutputRoute( newOutputRoute ) ) {
				 outputRoute = newOutputRoute;
			}	
		}
	}
	
	
	/**
	 * Runs on every pass but polls at most once per 3000 ms of nanoTime; for example, a gap of
	 * 2,999,000,000 ns is 2999 ms, so no poll yet. Outside a confirmed call it reports
	 * QUALITY_UNKNOWN. Each poll calls onCallQuality, even when the value has not changed.
	 */
	private void checkCallQuality() {
		long now = System.nanoTime();
		long ms = (now - mLastCallQualityCheck) / 1000000;
		
		if ( ms >= CHECK_CALL_QUALITY_EVERY_MS ) {
			mLastCallQualityCheck = now;	
			
			if ( getSipInvState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ) {
				int quality = pjsua.getCallQuality();
				if ( quality == CallQuality.QUALITY_GOOD.getQuality() ) {
					mCallQuality = CallQuality.QUALITY_GOOD;
				} else if ( quality == CallQuality.QUALITY_OK.getQuality() ) {
					mCallQuality = CallQuality.QUALITY_OK;
				} else if ( quality == CallQuality.QUALITY_BAD.getQuality() ) {
					mCallQuality = CallQuality.QUALITY_BAD;
				} else {
					mCallQuality = CallQuality.QUALITY_UNKNOWN;
				}
			} else {
				mCallQuality = CallQuality.QUALITY_UNKNOWN;
			}
			
			if ( callback != null )
				callback.onCallQuality( mCallQuality );
		}
	}
	
	
	/**
	 * Only a successful hold is reported; a failure gives no callback. checkReinvite reports
	 * onOnHoldState(false) after a successful re-invite.
	 */
	private void checkPutOnHold() {
		if ( putOnHold ) {
			putOnHold = !putOnHold;
			boolean onHold = pjsua.putOnHold();
			
			if ( onHold && callback != null )
				callback.onOnHoldState( true );
		}
	}
	
	
	private void checkReinvite() {
		if ( reinvite ) {
			reinvite = !reinvite;
			
			boolean result = pjsua.reinvite();
			if ( result && callback != null )
				callback.onOnHoldState( false );
		}
	}
	
	
	/**
	 * Returns without setting the flag if the native library cannot be loaded. The callback object
	 * is created once per PjThread and reused on later runs. The flag turns true only after the 5
	 * s sleep, even if that sleep is interrupted, so makeCall returns false until then.
	 */
	private void initLib() {
		
		Log.d( CONST.TAG, "Loading module...");
		
		try {
			System.loadLibrary( CONST.LIB_FILENAME );
		} catch ( UnsatisfiedLinkError e ) {
			Log.d( CONST.TAG, "UnsatisfiedLinkError: " + e.getMessage() );
			return;
		}
		
		if ( appCallback == null )
			appCallback = new PjAppCallback( this );
		pjsua.setCallbackObject( appCallback );
		
		
		try {
			Thread.sleep( 5000 );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		setLibInitialized( true );
	}

	
	
	/**
	 * Only stores the values and flags them; the loop builds and applies the config later.
	 */
	public synchronized void setSipConfig( String sipStun, String sipTurn, String sipTurnUser, String sipTurnPass, String sipUser, String sipPass, String sipSip ) {
		this.sipStun = sipStun;
		this.sipTurn = sipTurn;
		this.sipTurnUser = sipTurnUser;
		this.sipTurnPass = sipTurnPass;
		this.sipUser = sipUser;
		this.sipPass = sipPass;
		this.sipSip = sipSip;
		sipConfigChanged = true;
	}
	
	
	/**
	 * Returns false if the library is not loaded, no config has been applied, a config change is
	 * pending, or a call is already queued. A queued number is the current number at once, as
	 * callers read it right after.
	 */
	public boolean makeCall(String number) {
		boolean result = true;
		
		if ( isLibInitialized() && !( sipConfig == null || sipConfigChanged ) && numberToCall == null ) {
			// For number 100 and server host, this queues "sip:100@host;transport=tcp".
			numberToCall = String.format( "sip:%s@%s;transport=tcp", number, sipConfig.getSip() );
			currentNumber = number;
		} else {
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * Only raises a flag; the hang-up happens on the next pass of the loop, and answerCall behaves
	 * the same way.
	 */
	public void hungUpCall() {
		hungUpCall = true;
	}
	
	
	public void answerCall() {
		answerCall = true;
	}
	
	
	public void setRegStatusCode( int regStatusCode ) {
		this.regStatusCode = regStatusCode;
	}
	
	
	/**
	 * Maps the code by SIP class: 0 or 403 give "Not Registered", 180 or 302 give "Connecting...",
	 * 200 gives "Registered"; only negative codes or 1 to 99 give "Unknown".
	 */
	public String getRegStatusString() {
		String result;
		
		if ( regStatusCode == 0 )
			result = "Not Registered";
		else if ( regStatusCode >= 100 && regStatusCode < 200 )
			result = "Connecting...";
		else if ( regStatusCode >= 200 && regStatusCode < 300 )
			result = "Registered";
		else if ( regStatusCode >= 300 && regStatusCode < 400 )
			result = "Connecting...";
		else if ( regStatusCode >= 400 )
			result = "Not Registered";
		else
			result = "Unknown";
				
		return result;
	}


	/**
	 * The boxed result is never null, and it is true only for the 2xx codes that
	 * getRegStatusString calls "Registered".
	 */
	public Boolean isSipRegistered() {
		Boolean result = false;
		
		if ( regStatusCode >= 200 && regStatusCode < 300 ) 
			result = true;
		
		return result;
	}


	public void keepAlive( int timeout ) {
		this.keepAliveTimeout = timeout;
	}


	/**
	 * The state is checked only here. Digits accepted during a confirmed call are sent by the loop
	 * even if the call has ended by then.
	 */
	public void playDTMF( String digits ) {
		if (sipInvState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			playDTMF = digits;
		}
	}


	public void muteMic() {
		if (sipInvState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			muteMic = true;
		}
	}
	
	
	public void unmuteMic() {
		if (sipInvState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			unmuteMic = true;
		}
	}
	
	
	public boolean isMuted() {
		return isMuted;
	}
	
	
	/**
	 * The route is written before the flag; both fields are volatile, so a loop pass that sees the
	 * flag also sees this route.
	 */
	public void setInputRoute( pjmedia_aud_dev_route route ) {
		newInputRoute = route;
		doInputRoute = true;
	}
	
	
	public void setOutputRoute( pjmedia_aud_dev_route route ) {
		newOutputRoute = route;
		doOutputRoute = true;
	}
	
	
	public pjmedia_aud_dev_route getInputRoute() {
		return inputRoute;
	}
	
	
	public pjmedia_aud_dev_route getOutputRoute() {
		return outputRoute;
	}
	
	
	public CallQuality getCallQuality() {
		return mCallQuality;
	}
	
	
	/**
	 * No state check here; whether onOnHoldState(true) is reported depends on the result of
	 * pjsua.putOnHold.
	 */
	public void putOnHold() {
		putOnHold = true;
	}
	
	
	public void reinvite() {
		reinvite = true;
	}

	
	/**
	 * The loop checks this only at the top of each pass, so the current pass and its sleep finish
	 * before pjsua is destroyed.
	 */
	public void shutdown() {
		keepRunning = false;
	}
	
	
	/**
	 * Receives the native library's events, writes PjThread's package-visible state first, and
	 * then forwards each event to the PjCallback if there is one.
	 */
	static class PjAppCallback extends PjsuaAppCallback {
	
		private PjThread pjThread;
		
		public PjAppCallback( PjThread pjThread ) {
			this.pjThread = pjThread;
		}
		
		/**
		 * Nothing is changed in the app config and nothing is forwarded.
		 */
		@Override
		public void onConfigInit( pjsua_app_config appConfig ) {}
		
		
		@Override
		public void onStarted( String status ) {
			// Starting or stopping resets the call state to NULL, so no call counts as confirmed
			// afterwards.
			pjThread.sipInvState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
			if ( pjThread.callback != null )
				pjThread.callback.onStarted( status );
		}
		
		
		@Override
		public void onStopped( int pjStatus )
		{
			pjThread.sipInvState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
			if ( pjThread.callback != null )
				pjThread.callback.onStopped( pjStatus );
		}
		
		
		@Override
		public void onIncomingCall( String sipCaller ) {
			// The state and number are set before the listener runs, so it can read them through
			// getSipInvState and getCurrentNumber.
			pjThread.sipInvState = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
			String incomingCaller = pjThread.getCleanNumber( sipCaller );
			pjThread.currentNumber = incomingCaller;
			
			if ( pjThread.callback != null )
				pjThread.callback.onIncomingCall( incomingCaller );
		}
		
		
		@Override
		public void onCallState( pjsip_inv_state state, int stateCode, int lastStatusCode ) {
			pjThread.sipInvState = state;
			if ( pjThread.callback != null )
				pjThread.callback.onCallState( state, stateCode, lastStatusCode );
		}
		
		
		@Override
		public void onRegState( int regStatusCode ) {
			// This code feeds getRegStatusString and isSipRegistered.
			pjThread.regStatusCode = regStatusCode;
			if ( pjThread.callback != null )
				pjThread.callback.onRegState( regStatusCode );
		}
		
		
		@Override
		public void onOnHoldState( boolean result ) {
			if ( pjThread.callback != null )
				pjThread.callback.onOnHoldState( result );
		}
		
		
		@Override
		public void onFailedCall( String sipMessage ) {
			if ( pjThread.callback != null )
				pjThread.callback.onFailedCall( sipMessage );
		}
		
		
		@Override
		public void acquireLock() {
			if ( pjThread.callback != null )
				pjThread.callback.acquireLock();
		}
		
		
		@Override
		public void releaseLock() {
			if ( pjThread.callback != null )
				pjThread.callback.releaseLock();
		}
		
		
		@Override
		public void onCreateEarlyLock() {
			if ( pjThread.callback != null )
				pjThread.callback.onCreateEarlyLock();
		}
	
	}
	
	
	/**
	 * The same name is used both for the native library to load and as the log tag.
	 */
	class CONST {
		public static final String LIB_FILENAME = "pjsua";
		public static final String TAG = "pjsua";
	}
	
	
}
