package com.eldetor.pro.pdu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of an MMSC reply.
 */
public class HttpResponse
{
	private final int statusCode;
	private final String statusMessage;
	private final Map<String, List<String>> headers;
	private final byte[] body;

	HttpResponse(int statusCode, String statusMessage, Map<String, List<String>> headers, byte[] body)
	{
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.headers = headers;
		this.body = body;
	}

	public Enumeration<String> getHeaderNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : headers.keySet())
		{
			// the status line is listed under a null key
			if (name != null)
			{
				names.add(name);
			}
		}
		return Collections.enumeration(names);
	}

	/** The first value of the header, or null. */
	public String getHeader(String name)
	{
		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public byte[] getBody()
	{
		return body;
	}
}
