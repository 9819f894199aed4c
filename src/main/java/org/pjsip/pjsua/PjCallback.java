/*
 * Listener whose methods all do nothing by default, so a subclass overrides only the events it
 * needs; PjThread calls onCallQuality itself and forwards every other event from the native
 * library.
 */
package org.pjsip.pjsua;

public class PjCallback {

	public void onIncomingCall( String sipCaller) {}
	public void onStarted( String status) {}
	public void onStopped ( int pjStatus ) {}
	public void onCallState( pjsip_inv_state state, int stateCode, int lastStatusCode) {}
	public void onRegState( int regStatusCode ) {}
	public void onCallQuality( PjThread.CallQuality quality ) {}
	public void onOnHoldState( boolean onHold ) {}
	public void onFailedCall( String sipMessage ) {}
	public void acquireLock() {}
	public void releaseLock() {}
	public void onCreateEarlyLock() {}
	
}
