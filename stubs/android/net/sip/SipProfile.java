package android.net.sip;

/**
 * Stand-in for android.net.sip.SipProfile, which the Android 15 jar no longer holds: the type
 * only, as the app's IncomingCallListener names it.
 */
public class SipProfile {
}
