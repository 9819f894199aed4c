package com.eldetor.pro.mms;

import java.util.Date;

/**
 * One SIP/STUN/TURN account configuration as sent by the server (SipGetConfig). NativeService holds
 * three: the default, the alternate and the active one pushed to the SIP engine. Strings start
 * empty so configs can be compared field by field.
 */
final class SipConfig {
	final NativeService owner;
	boolean loaded = false;
	int keepAlive = 0;
	int configInterval = 0;
	String sipServer = "";
	String stunServer = "";
	String codec = "";
	String certificateUrl = "";
	String version = "";
	String type = "";
	String protocol = "";
	String msgRealm = "";
	String turnPassword = "";
	String secondaryTurnPassword = "";
	String rtpQos = "";
	String turnServer = "";
	String turnUser = "";
	String password = "";
	String message = "";
	String username = "";
	String extraSetting = "";
	String extraOption = "";
	Date updatedAt = null;

	SipConfig(NativeService owner) {
		this.owner = owner;
	}
}
