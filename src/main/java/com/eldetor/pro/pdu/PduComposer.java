package com.eldetor.pro.pdu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Encodes a SendRequest as an M-Send.req PDU (OMA-MMS-ENC 1.2 with WAP-230-WSP value encodings):
 * the MMS headers with Content-Type last, then the multipart body. Parts without data or content
 * type are left out.
 */
public class PduComposer
{
	/** WSP well-known content types, indexed by their code (WAP-230-WSP assigned numbers). */
	public static final String[] CONTENT_TYPES = ("*/* text/* text/html text/plain text/x-hdml text/x-ttml"
			+ " text/x-vcalendar text/x-vcard text/vnd.wap.wml text/vnd.wap.wmlscript text/vnd.wap.wta-event multipart/*"
			+ " multipart/mixed multipart/form-data multipart/byteranges multipart/alternative application/*"
			+ " application/java-vm application/x-www-form-urlencoded application/x-hdmlc application/vnd.wap.wmlc"
			+ " application/vnd.wap.wmlscriptc application/vnd.wap.wta-eventc application/vnd.wap.uaprof"
			+ " application/vnd.wap.wtls-ca-certificate application/vnd.wap.wtls-user-certificate"
			+ " application/x-x509-ca-cert application/x-x509-user-cert image/* image/gif image/jpeg image/tiff"
			+ " image/png image/vnd.wap.wbmp application/vnd.wap.multipart.* application/vnd.wap.multipart.mixed"
			+ " application/vnd.wap.multipart.form-data application/vnd.wap.multipart.byteranges"
			+ " application/vnd.wap.multipart.alternative application/xml text/xml application/vnd.wap.wbxml"
			+ " application/x-x968-cross-cert application/x-x968-ca-cert application/x-x968-user-cert text/vnd.wap.si"
			+ " application/vnd.wap.sic text/vnd.wap.sl application/vnd.wap.slc text/vnd.wap.co application/vnd.wap.coc"
			+ " application/vnd.wap.multipart.related application/vnd.wap.sia text/vnd.wap.connectivity-xml"
			+ " application/vnd.wap.connectivity-wbxml application/pkcs7-mime application/vnd.wap.hashed-certificate"
			+ " application/vnd.wap.signed-certificate application/vnd.wap.cert-response application/xhtml+xml"
			+ " application/wml+xml text/css application/vnd.wap.mms-message").split(" ");

	private SendRequest request;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void setRequest(SendRequest request)
	{
		this.request = request;
	}

	public void compose() throws MmsException
	{
		SendRequest r = request;
		if (r == null)
		{
			throw new MmsException("No request to compose");
		}
		out.reset();
		token(0x8C, r.messageType);
		if (r.transactionId != null)
		{
			out.write(0x98);
			text(out, r.transactionId);
		}
		token(0x8D, r.mmsVersion);
		if (r.date != null)
		{
			out.write(0x85);
			longInteger(out, r.date.getTime() / 1000);
		}
		if (r.from != null)
		{
			// Value-length Address-present-token Encoded-string-value
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			v.write(0x80);
			text(v, r.from);
			out.write(0x89);
			valueLength(out, v);
		}
		for (String to : r.to)
		{
			out.write(0x97);
			text(out, to);
		}
		if (r.subject != null && r.subject.length() > 0)
		{
			out.write(0x96);
			if (r.subject.matches("\\p{ASCII}*"))
			{
				text(out, r.subject);
			}
			else
			{
				// Value-length Char-set (utf-8) Text-string
				ByteArrayOutputStream v = new ByteArrayOutputStream();
				v.write(0xEA);
				text(v, r.subject);
				valueLength(out, v);
			}
		}
		token(0x8A, r.messageClass);
		if (r.expiry != null)
		{
			// Value-length Relative-token Delta-seconds-value
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			v.write(0x81);
			longInteger(v, r.expiry.getTime() / 1000);
			out.write(0x88);
			valueLength(out, v);
		}
		token(0x8F, r.priority);
		token(0x94, r.senderVisibility);
		token(0x86, r.deliveryReport);
		token(0x90, r.readReport);

		ByteArrayOutputStream params = new ByteArrayOutputStream();
		if (r.relatedContentType != null)
		{
			params.write(0x89);
			media(params, r.relatedContentType);
		}
		if (r.startContentId != null)
		{
			params.write(0x8A);
			text(params, r.startContentId);
		}
		out.write(0x84);
		contentType(out, r.contentType, params);

		ArrayList<MmsPart> parts = new ArrayList<MmsPart>();
		for (MmsPart part : r.parts)
		{
			if (part.data != null && part.contentType != null)
			{
				parts.add(part);
			}
		}
		uintvar(out, parts.size());
		for (MmsPart part : parts)
		{
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			params.reset();
			if (part.contentType.equalsIgnoreCase("text/plain"))
			{
				// Charset utf-8: the text is String.getBytes() on Android
				params.write(0x81);
				params.write(0xEA);
			}
			contentType(headers, part.contentType, params);
			if (part.contentLocation != null)
			{
				headers.write(0x8E);
				text(headers, part.contentLocation);
				// Content-ID as a quoted string, "<smil>" for the location "<smil>"
				headers.write(0xC0);
				headers.write(0x22);
				text(headers, part.contentLocation.startsWith("<") ? part.contentLocation : "<" + part.contentLocation + ">");
			}
			uintvar(out, headers.size());
			uintvar(out, part.data.length);
			out.write(headers.toByteArray(), 0, headers.size());
			out.write(part.data, 0, part.data.length);
		}
	}

	public byte[] getBytes()
	{
		return out.toByteArray();
	}

	private void token(int field, int value)
	{
		if (value != 0)
		{
			out.write(field);
			out.write(value);
		}
	}

	/** Text-string: quoted with 0x7F when the first octet has the high bit, NUL-terminated. */
	private static void text(ByteArrayOutputStream o, String s)
	{
		byte[] b = s.getBytes(Charset.forName("UTF-8"));
		if (b.length > 0 && (b[0] & 0x80) != 0)
		{
			o.write(0x7F);
		}
		o.write(b, 0, b.length);
		o.write(0);
	}

	/** Long-integer: Short-length followed by the big-endian octets. */
	private static void longInteger(ByteArrayOutputStream o, long n)
	{
		int len = 1;
		while (len < 8 && (n >>> (8 * len)) != 0)
		{
			len++;
		}
		o.write(len);
		for (int i = len - 1; i >= 0; i--)
		{
			o.write((int) (n >>> (8 * i)) & 0xFF);
		}
	}

	/** Uintvar: 7-bit groups, most significant first, continuation bit on all but the last. */
	private static void uintvar(ByteArrayOutputStream o, long n)
	{
		int shift = 0;
		while ((n >>> (shift + 7)) != 0)
		{
			shift += 7;
		}
		for (; shift > 0; shift -= 7)
		{
			o.write((int) ((n >>> shift) & 0x7F) | 0x80);
		}
		o.write((int) (n & 0x7F));
	}

	/** Value-length (short length or 31 + uintvar) followed by the value. */
	private static void valueLength(ByteArrayOutputStream o, ByteArrayOutputStream v)
	{
		if (v.size() <= 30)
		{
			o.write(v.size());
		}
		else
		{
			o.write(31);
			uintvar(o, v.size());
		}
		o.write(v.toByteArray(), 0, v.size());
	}

	/** Well-known media as a short integer, any other as a text string. */
	private static void media(ByteArrayOutputStream o, String type)
	{
		int code = Arrays.asList(CONTENT_TYPES).indexOf(type.toLowerCase());
		if (code >= 0)
		{
			o.write(0x80 | code);
		}
		else
		{
			text(o, type);
		}
	}

	/** Constrained media without parameters, else the general form Value-length Media-type params. */
	private static void contentType(ByteArrayOutputStream o, String type, ByteArrayOutputStream params)
	{
		if (params.size() == 0)
		{
			media(o, type);
			return;
		}
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		media(v, type);
		v.write(params.toByteArray(), 0, params.size());
		valueLength(o, v);
	}
}
