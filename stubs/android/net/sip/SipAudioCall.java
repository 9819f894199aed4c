package android.net.sip;

/**
 * Stand-in for android.net.sip.SipAudioCall, which the Android 15 jar no longer holds: the type
 * and the Listener callbacks the app's IncomingCallListener overrides. As in the framework, the
 * Listener's callbacks do nothing unless overridden.
 */
public class SipAudioCall {

	public static class Listener {
		public void onReadyToCall(SipAudioCall call) {
		}

		public void onRinging(SipAudioCall call, SipProfile caller) {
		}

		public void onRingingBack(SipAudioCall call) {
		}

		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}

		public void onCallBusy(SipAudioCall call) {
		}
	}
}
