package org.pjsip.pjsua;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Stand-in for the SWIG module class of the pjsua SIP engine. The native engine is not rebuilt:
 * this plain Java engine keeps one account and one call. Starting it (with the configuration set
 * by setSipConfig) registers the account, reported through the callback object's onRegState.
 * A call goes through its states as the callback's onCallState reports them: makeCall gives
 * CALLING, EARLY (180 Ringing), CONNECTING and CONFIRMED, the far end answering at once;
 * {@link #incomingCall(String)} brings in a call (onIncomingCall), which answerCall takes to
 * CONNECTING and CONFIRMED; hungUpCall ends either with DISCONNECTED. Mute, hold and DTMF are
 * accepted during a confirmed call. No network or audio is used; events go to the configured
 * log file when logging is on.
 */
public class pjsua {
	private static final int PJ_SUCCESS = 0;
	private static final int PJ_EINVALIDOP = 70013;

	private static PjsuaAppCallback callback;
	private static sip_config config;
	private static boolean started;
	private static pjsip_inv_state callState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private static long confirmedAt;
	private static boolean micMuted;
	private static boolean onHold;

	public static synchronized void setCallbackObject(PjsuaAppCallback appCallback) {
		callback = appCallback;
	}

	public static synchronized int setSipConfig(sip_config sipConfig) {
		config = sipConfig;
		return PJ_SUCCESS;
	}

	/** Starts the engine with the configuration set and registers the account. */
	public static synchronized int pjsuaStart() {
		callback.onConfigInit(new pjsua_app_config(pjsuaJNI.newHandle()));
		started = true;
		log("started: " + config.deviceInfo + ", stun " + config.stun + ", turn " + config.turnserver + " (" + config.turnuser + ")");
		callback.onStarted("pjsua started");
		log("registered " + config.id + " (user " + config.username + ", realm " + config.realm + ") at " + config.registrar);
		callback.onRegState(200);
		return PJ_SUCCESS;
	}

	/** Ends a call under way and stops the engine; nothing to do when it is not started. */
	public static synchronized void pjsuaDestroy() {
		if (!started) {
			return;
		}
		if (isCallActive()) {
			endCall(500);
		}
		started = false;
		log("stopped");
		callback.onStopped(0);
	}

	/** Calls the SIP URI. */
	public static synchronized int makeCall(String sipUri) {
		if (!started || isCallActive()) {
			callback.onFailedCall(started ? "486 Busy Here: a call is under way" : "pjsua is not started");
			return PJ_EINVALIDOP;
		}
		log("calling " + sipUri);
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, 180);
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 200);
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
		return PJ_SUCCESS;
	}

	/**
	 * Brings in a call from the number, as the registrar would: false when the engine is not
	 * started or a call is already under way.
	 */
	public static synchronized boolean incomingCall(String number) {
		if (!started || isCallActive()) {
			return false;
		}
		String sipUri = "sip:" + number + "@" + config.sip;
		log("incoming call from " + sipUri);
		callState = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
		callback.onIncomingCall(sipUri);
		return true;
	}

	/**
	 * Ends the call: a confirmed call with BYE (200), an unanswered incoming one declined (603),
	 * an outgoing one cancelled (487). False while the engine is not started or no call is under
	 * way.
	 */
	public static synchronized boolean hungUpCall() {
		if (!started || !isCallActive()) {
			return false;
		}
		if (callState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			endCall(200);
		} else if (callState == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
			endCall(603);
		} else {
			endCall(487);
		}
		return true;
	}

	/** Answers an incoming call. False while the engine is not started or no call is ringing. */
	public static synchronized boolean answerCall() {
		if (!started || callState != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
			return false;
		}
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 200);
		setCallState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
		return true;
	}

	/** Refreshes the registration. */
	public static synchronized int keepAlive(int timeout) {
		if (!started) {
			return PJ_EINVALIDOP;
		}
		log("registration refreshed, keep-alive " + timeout);
		callback.onRegState(200);
		return PJ_SUCCESS;
	}

	public static synchronized int playDTMF(String digits) {
		if (callState != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			return PJ_EINVALIDOP;
		}
		log("DTMF " + digits);
		return PJ_SUCCESS;
	}

	public static synchronized int muteMic() {
		return setMicMuted(true);
	}

	public static synchronized int unmuteMic() {
		return setMicMuted(false);
	}

	public static synchronized boolean isMicMuted() {
		return micMuted;
	}

	public static synchronized boolean changeInputRoute(pjmedia_aud_dev_route route) {
		return started;
	}

	public static synchronized boolean changeOutputRoute(pjmedia_aud_dev_route route) {
		return started;
	}

	/** 1 (good) during a confirmed call, nothing being lost here; 0 (unknown) otherwise. */
	public static synchronized int getCallQuality() {
		return callState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? 1 : 0;
	}

	/** Puts the confirmed call on hold; false when there is none or it is on hold already. */
	public static synchronized boolean putOnHold() {
		if (callState != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || onHold) {
			return false;
		}
		onHold = true;
		log("call on hold");
		return true;
	}

	/** Re-invites the confirmed call, which takes it off hold. */
	public static synchronized boolean reinvite() {
		if (callState != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			return false;
		}
		onHold = false;
		log("call resumed");
		return true;
	}

	private static int setMicMuted(boolean muted) {
		if (callState != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			return PJ_EINVALIDOP;
		}
		micMuted = muted;
		log(muted ? "microphone muted" : "microphone unmuted");
		return PJ_SUCCESS;
	}

	private static boolean isCallActive() {
		return callState != pjsip_inv_state.PJSIP_INV_STATE_NULL && callState != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
	}

	private static void setCallState(pjsip_inv_state state, int status) {
		callState = state;
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			confirmedAt = System.currentTimeMillis();
		}
		log("call state " + state + " (" + status + ")");
		callback.onCallState(state, status, 0);
	}

	/** Reports DISCONNECTED with the status and the seconds the call was confirmed. */
	private static void endCall(int status) {
		int connectDuration = callState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? (int) ((System.currentTimeMillis() - confirmedAt) / 1000) : 0;
		callState = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
		micMuted = false;
		onHold = false;
		log("call state " + callState + " (" + status + "), " + connectDuration + " s");
		callback.onCallState(callState, status, connectDuration);
	}

	private static void log(String message) {
		if (config.logMessages == 0) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(config.logPath, true);
			writer.write(new Date() + " " + message + "\n");
			writer.close();
		} catch (IOException e) {
			// the log is kept where it can be written; the engine runs on without it
		}
	}
}
