package org.pjsip.pjsua;

/**
 * Stand-in for the SWIG enum of pjsip's INVITE session states (pjsip_inv_state). The constants
 * stand in pjsip's order, so a state's value is its ordinal.
 */
public enum pjsip_inv_state {
	PJSIP_INV_STATE_NULL,
	PJSIP_INV_STATE_CALLING,
	PJSIP_INV_STATE_INCOMING,
	PJSIP_INV_STATE_EARLY,
	PJSIP_INV_STATE_CONNECTING,
	PJSIP_INV_STATE_CONFIRMED,
	PJSIP_INV_STATE_DISCONNECTED;

	/** pjsip's value of the state. */
	public final int swigValue() {
		return ordinal();
	}
}
