package org.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.a.a.j;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the SOAP client's HttpTransportSE (ksoap2, obfuscated as org.a.b.a_2): posts an
 * envelope to its URL with a SOAPAction header and reads the reply into the envelope.
 */
public class a_2 {
	private final String url;
	private final int timeout;
	private String xmlVersionTag;

	public a_2(String url) {
		this(url, 20000);
	}

	a_2(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** setXmlVersionTag: written before the envelope. */
	public void a(String xmlVersionTag) {
		this.xmlVersionTag = xmlVersionTag;
	}

	/**
	 * call: POSTs the envelope's request and sets its reply. A reply other than 200, or 500 with
	 * a body (a SOAP fault), is an IOException; a reply that is not a SOAP envelope is an XmlPullParserException.
	 */
	public void a(String soapAction, j envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.writeRequest(xmlVersionTag);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream()
					: status == HttpURLConnection.HTTP_INTERNAL_ERROR ? connection.getErrorStream() : null;
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				envelope.readResponse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
