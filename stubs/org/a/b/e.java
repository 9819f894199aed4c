package org.a.b;

/**
 * Stand-in for the SOAP client's HttpsTransportSE (ksoap2, obfuscated as org.a.b.e): the same
 * call over HTTPS to https://host:port/file, with the given timeout in milliseconds. The
 * connection uses the process's default HTTPS settings. The scheme is a setting, so that a run can
 * point the transport at a plain-HTTP server on this machine.
 */
public class e extends a_2 {
	public static String scheme = "https";

	public e(String host, int port, String file, int timeout) {
		super(scheme + "://" + host + ":" + port + file, timeout);
	}
}
