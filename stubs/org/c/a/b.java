package org.c.a;

/**
 * Stand-in for the obfuscated XmlPullParserException of the SOAP client (ksoap2 + xmlpull, used
 * by the app under the name org.c.a.b): a SOAP reply that cannot be read.
 */
public class b extends Exception {
	public b(String message, Throwable cause) {
		super(message, cause);
	}
}
