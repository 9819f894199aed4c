package org.pjsip.pjsua;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SWIG JNI class of the pjsua engine, in plain Java so that nothing needs JNI.
 * The engine (class pjsua) calls the Java callback object directly, so the native side's
 * director links have nothing to do here; and the engine's base callbacks, which the
 * PjsuaAppCallback methods reach when a subclass does not override them, do nothing, as in the
 * engine. Native objects are stood for by handles, numbered from 1.
 */
public class pjsuaJNI {
	private static final AtomicLong lastHandle = new AtomicLong();

	/** A new handle for a native object. */
	static long newHandle() {
		return lastHandle.incrementAndGet();
	}

	public final static long new_PjsuaAppCallback() {
		return newHandle();
	}

	public final static void delete_PjsuaAppCallback(long cPtr) {
	}

	public final static void PjsuaAppCallback_director_connect(PjsuaAppCallback obj, long cPtr, boolean memOwn, boolean weakGlobal) {
	}

	public final static void PjsuaAppCallback_change_ownership(PjsuaAppCallback obj, long cPtr, boolean takeOrRelease) {
	}

	public final static void PjsuaAppCallback_onStarted(long cPtr, PjsuaAppCallback self, String result) {
	}

	public final static void PjsuaAppCallback_onStartedSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, String result) {
	}

	public final static void PjsuaAppCallback_onStopped(long cPtr, PjsuaAppCallback self, int status) {
	}

	public final static void PjsuaAppCallback_onStoppedSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, int status) {
	}

	public final static void PjsuaAppCallback_onConfigInit(long cPtr, PjsuaAppCallback self, long cfgPtr, pjsua_app_config cfg) {
	}

	public final static void PjsuaAppCallback_onConfigInitSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, long cfgPtr, pjsua_app_config cfg) {
	}

	public final static void PjsuaAppCallback_onIncomingCall(long cPtr, PjsuaAppCallback self, String ci) {
	}

	public final static void PjsuaAppCallback_onIncomingCallSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, String ci) {
	}

	public final static void PjsuaAppCallback_onCallState(long cPtr, PjsuaAppCallback self, int state, int status, int connectDuration) {
	}

	public final static void PjsuaAppCallback_onCallStateSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, int state, int status, int connectDuration) {
	}

	public final static void PjsuaAppCallback_onRegState(long cPtr, PjsuaAppCallback self, int response) {
	}

	public final static void PjsuaAppCallback_onRegStateSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, int response) {
	}

	public final static void PjsuaAppCallback_onOnHoldState(long cPtr, PjsuaAppCallback self, boolean onhold) {
	}

	public final static void PjsuaAppCallback_onOnHoldStateSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, boolean onhold) {
	}

	public final static void PjsuaAppCallback_onFailedCall(long cPtr, PjsuaAppCallback self, String message) {
	}

	public final static void PjsuaAppCallback_onFailedCallSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self, String message) {
	}

	public final static void PjsuaAppCallback_acquireLock(long cPtr, PjsuaAppCallback self) {
	}

	public final static void PjsuaAppCallback_acquireLockSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self) {
	}

	public final static void PjsuaAppCallback_releaseLock(long cPtr, PjsuaAppCallback self) {
	}

	public final static void PjsuaAppCallback_releaseLockSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self) {
	}

	public final static void PjsuaAppCallback_onCreateEarlyLock(long cPtr, PjsuaAppCallback self) {
	}

	public final static void PjsuaAppCallback_onCreateEarlyLockSwigExplicitPjsuaAppCallback(long cPtr, PjsuaAppCallback self) {
	}
}
