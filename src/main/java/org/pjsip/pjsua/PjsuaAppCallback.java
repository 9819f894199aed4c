/*
 * Java peer for a native callback object: it holds the native address and an ownership flag, and
 * forwards every callback method to native code through pjsuaJNI. The no-argument constructor
 * creates the native object and connects it so native code can call back into this Java instance,
 * letting subclasses override the event methods. delete frees native memory once and zeroes the
 * address, and finalize calls it.
 */
package org.pjsip.pjsua;

public class PjsuaAppCallback {
  /**
   * Address of the native peer; zero after delete, and getCPtr also yields zero for a null object.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only forgets the address.
   */
  protected boolean swigCMemOwn;

  protected PjsuaAppCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PjsuaAppCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and zeroing the address so repeated calls, such as an explicit delete followed by
   * finalize, free the native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsuaJNI.delete_PjsuaAppCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so the following delete zeroes the address without freeing native
   * memory.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, Java delete no longer frees the native object; swigTakeOwnership reverses it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    pjsuaJNI.PjsuaAppCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsuaJNI.PjsuaAppCallback_change_ownership(this, swigCPtr, true);
  }

  public void onStarted(String result) {
    // With the exact base class the normal entry is used; a subclass calling super.onStarted takes
    // the explicit entry, which runs the base native body instead of dispatching back into the
    // Java override.
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onStarted(swigCPtr, this, result); else pjsuaJNI.PjsuaAppCallback_onStartedSwigExplicitPjsuaAppCallback(swigCPtr, this, result);
  }

  public void onStopped(int status) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onStopped(swigCPtr, this, status); else pjsuaJNI.PjsuaAppCallback_onStoppedSwigExplicitPjsuaAppCallback(swigCPtr, this, status);
  }

  public void onConfigInit(pjsua_app_config cfg) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onConfigInit(swigCPtr, this, pjsua_app_config.getCPtr(cfg), cfg); else pjsuaJNI.PjsuaAppCallback_onConfigInitSwigExplicitPjsuaAppCallback(swigCPtr, this, pjsua_app_config.getCPtr(cfg), cfg);
  }

  public void onIncomingCall(String ci) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onIncomingCall(swigCPtr, this, ci); else pjsuaJNI.PjsuaAppCallback_onIncomingCallSwigExplicitPjsuaAppCallback(swigCPtr, this, ci);
  }

  public void onCallState(pjsip_inv_state state, int status, int connectDuration) {
    // The enum crosses as its integer swigValue, so a null state throws NullPointerException here.
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onCallState(swigCPtr, this, state.swigValue(), status, connectDuration); else pjsuaJNI.PjsuaAppCallback_onCallStateSwigExplicitPjsuaAppCallback(swigCPtr, this, state.swigValue(), status, connectDuration);
  }

  public void onRegState(int response) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onRegState(swigCPtr, this, response); else pjsuaJNI.PjsuaAppCallback_onRegStateSwigExplicitPjsuaAppCallback(swigCPtr, this, response);
  }

  public void onOnHoldState(boolean onhold) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onOnHoldState(swigCPtr, this, onhold); else pjsuaJNI.PjsuaAppCallback_onOnHoldStateSwigExplicitPjsuaAppCallback(swigCPtr, this, onhold);
  }

  public void onFailedCall(String message) {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onFailedCall(swigCPtr, this, message); else pjsuaJNI.PjsuaAppCallback_onFailedCallSwigExplicitPjsuaAppCallback(swigCPtr, this, message);
  }

  public void acquireLock() {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_acquireLock(swigCPtr, this); else pjsuaJNI.PjsuaAppCallback_acquireLockSwigExplicitPjsuaAppCallback(swigCPtr, this);
  }

  public void releaseLock() {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_releaseLock(swigCPtr, this); else pjsuaJNI.PjsuaAppCallback_releaseLockSwigExplicitPjsuaAppCallback(swigCPtr, this);
  }

  public void onCreateEarlyLock() {
    if (getClass() == PjsuaAppCallback.class) pjsuaJNI.PjsuaAppCallback_onCreateEarlyLock(swigCPtr, this); else pjsuaJNI.PjsuaAppCallback_onCreateEarlyLockSwigExplicitPjsuaAppCallback(swigCPtr, this);
  }

  public PjsuaAppCallback() {
    // Creates a native object owned by this peer, then connects it so native callbacks reach this
    // instance's overrides.
    this(pjsuaJNI.new_PjsuaAppCallback(), true);
    pjsuaJNI.PjsuaAppCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
