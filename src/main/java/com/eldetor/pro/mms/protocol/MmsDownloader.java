package com.eldetor.pro.mms.protocol;

import android.content.Context;

import com.eldetor.pro.mms.pdu.MmsResponse;
import com.eldetor.pro.pdu.HttpRequest;
import com.eldetor.pro.pdu.HttpResponse;

/**
 * Retrieves a message from the MMSC: HTTP GET of the notification's content location, directly or
 * through the MMS proxy, parsed as an M-Retrieve.conf.
 */
public final class MmsDownloader
{
	/**
	 * Returns the parsed M-Retrieve.conf, or null when the GET fails, the reply is not 200, not an
	 * M-Retrieve.conf, or its X-Mms-Retrieve-Status is not Ok.
	 */
	public static MmsResponse download(Context c, String ownNumber, String url, boolean useProxy, String proxyHost, int proxyPort, String proxyUser, String proxyPassword)
	{
		try
		{
			HttpRequest request = new HttpRequest();
			request.setUrl(url);
			request.addHeader("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			request.addHeader("x-wap-profile", "http://wap.samsungmobile.com/uaprof/SGH-M919.xml");
			request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; en-us; SAMSUNG SGH-M919 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/1.5 Chrome/28.0.1500.94 Mobile Safari/537.36");
			if (ownNumber != null && ownNumber.length() > 0)
			{
				request.addHeader("x-mdn", ownNumber);
				request.addHeader("x-up-calling-line-id", ownNumber);
			}
			HttpResponse response = request.get(useProxy, proxyHost, proxyPort, proxyUser, proxyPassword);
			if (response.getStatusCode() != 200)
			{
				return null;
			}
			MmsPdu pdu = MmsParser.parse(response.getBody());
			byte[] status = pdu.getHeaderBytes(0x99);
			if (pdu.getMessageType() != 0x84 || (status.length > 0 && (status[0] & 0xFF) != 0x80))
			{
				return null;
			}
			return (MmsResponse) pdu;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
