/*
 * Sends one HTTP exchange to an MMSC. setUrl and addHeader fill the request, then post or get call
 * send, which opens the connection, applies the headers, writes the body for a POST and reads the
 * whole reply into an HttpResponse. setUrl must come first, because send builds its URL from it; a
 * null body means GET.
 */
package com.eldetor.pro.pdu;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

/**
 * HTTP exchange with an MMSC: POST of a PDU or GET of a message, directly or through the APN's HTTP
 * proxy, with the added headers in the order given.
 */
public class HttpRequest
{
	private String url;
	/**
	 * Name/value pairs are kept in a list, so duplicate names survive and are sent in the order
	 * they were added.
	 */
	private final ArrayList<String[]> headers = new ArrayList<String[]>();

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void addHeader(String name, String value)
	{
		headers.add(new String[] { name, value });
	}

	/** POSTs the PDU as application/vnd.wap.mms-message; throws on network failure, never returns null. */
	public HttpResponse post(byte[] body, boolean useProxy, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) throws IOException
	{
		return send(body, useProxy, proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	/** GETs the URL (message retrieval); throws on network failure, never returns null. */
	public HttpResponse get(boolean useProxy, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) throws IOException
	{
		return send(null, useProxy, proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	private HttpResponse send(byte[] body, boolean useProxy, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) throws IOException
	{
		URL u = new URL(url);
		// When useProxy is true the connection goes through an HTTP proxy at proxyHost:proxyPort;
		// otherwise it goes direct.
		HttpURLConnection conn = (HttpURLConnection) (useProxy ? u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))) : u.openConnection());
		try
		{
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			for (String[] header : headers)
			{
				conn.addRequestProperty(header[0], header[1]);
			}
			// Basic credentials for the proxy are added only when a proxy is used and a user name
			// is set.
			if (useProxy && proxyUser != null && proxyUser.length() > 0)
			{
				conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString((proxyUser + ":" + proxyPassword).getBytes(), Base64.NO_WRAP));
			}
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				// Fixed-length streaming sends a Content-Length of body.length instead of using
				// chunked encoding.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Replies with status 400 or above are read from the error stream, so an error reply's
			// body is still returned. That stream may be null, which gives an empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null)
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
				{
					data.write(buf, 0, n);
				}
				in.close();
			}
			return new HttpResponse(code, conn.getResponseMessage(), conn.getHeaderFields(), data.toByteArray());
		}
		finally
		{
			// This runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
