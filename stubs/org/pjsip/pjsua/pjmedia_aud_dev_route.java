package org.pjsip.pjsua;

/**
 * Stand-in for the SWIG enum of pjmedia's audio routes (pjmedia_aud_dev_route): the route the
 * app uses.
 */
public enum pjmedia_aud_dev_route {
	PJMEDIA_AUD_DEV_ROUTE_DEFAULT
}
