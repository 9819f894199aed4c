package org.pjsip.pjsua;

/**
 * Stand-in for the SWIG proxy of the pjsua application configuration, handed to
 * PjsuaAppCallback.onConfigInit before the engine starts. The stand-in engine has no settings
 * in it: it is a handle only.
 */
public class pjsua_app_config {
	private final long swigCPtr;

	protected pjsua_app_config(long cPtr) {
		swigCPtr = cPtr;
	}

	protected static long getCPtr(pjsua_app_config obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
