/*
 * Keeps settings in plain Java fields, not in native memory through JNI as SWIG proxies do; only
 * username, sip and protocol read back.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the SWIG proxy of the engine's SIP configuration (sip_config): the account, the
 * servers and the log settings handed to pjsua.setSipConfig.
 */
public class sip_config {
	String stun;
	String turnserver;
	String turnuser;
	String turnpass;
	String username;
	String password;
	String sip;
	String protocol;
	String realm;
	String id;
	String registrar;
	int logMessages;
	String logPath;
	String deviceInfo;

	public void setStun(String value) {
		stun = value;
	}

	public void setTurnserver(String value) {
		turnserver = value;
	}

	public void setTurnuser(String value) {
		turnuser = value;
	}

	public void setTurnpass(String value) {
		turnpass = value;
	}

	public void setUsername(String value) {
		username = value;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String value) {
		password = value;
	}

	public void setSip(String value) {
		sip = value;
	}

	public String getSip() {
		return sip;
	}

	public void setProtocol(String value) {
		protocol = value;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setRealm(String value) {
		realm = value;
	}

	public void setId(String value) {
		id = value;
	}

	public void setRegistrar(String value) {
		registrar = value;
	}

	public void setLogMessages(int value) {
		logMessages = value;
	}

	public void setLogPath(String value) {
		logPath = value;
	}

	public void setDeviceInfo(String value) {
		deviceInfo = value;
	}
}
