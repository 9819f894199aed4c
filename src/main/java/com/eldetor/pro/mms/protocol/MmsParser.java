package com.eldetor.pro.mms.protocol;

import com.eldetor.pro.mms.pdu.MmsAddress;
import com.eldetor.pro.mms.pdu.MmsPart;
import com.eldetor.pro.mms.pdu.MmsParts;
import com.eldetor.pro.mms.pdu.MmsResponse;
import com.eldetor.pro.pdu.PduComposer;

import java.util.Arrays;

/**
 * Parses an MMS PDU (OMA-MMS-ENC 1.2, WAP-230-WSP value encodings): the header section, and when
 * Content-Type ends it, the body (multipart or single). Unknown headers are skipped by their
 * encoding. Every PDU is read into an MmsResponse, whose body stays empty when the PDU has none.
 * Malformed input throws a RuntimeException.
 */
public final class MmsParser
{
	private byte[] b;
	private int pos;
	/** Name or Filename parameter of the last content type read */
	private byte[] name;

	public static MmsPdu parse(byte[] data)
	{
		MmsParser p = new MmsParser();
		p.b = data;
		MmsResponse response = new MmsResponse();
		MmsPdu pdu = response;
		while (p.pos < data.length)
		{
			int field = data[p.pos++] & 0xFF;
			if (field < 0x80)
			{
				// application header: Token-text name, text value
				p.pos--;
				p.text();
				p.value();
			}
			else if (field == 0x89)
			{
				// Value-length (Address-present-token Encoded-string-value | Insert-address-token)
				int end = p.valueLength();
				end += p.pos;
				if (end > p.pos + 1 && (data[p.pos] & 0xFF) == 0x80)
				{
					p.pos++;
					pdu.from = new MmsAddress(p.encodedString());
				}
				p.pos = end;
			}
			else if (field == 0x84)
			{
				// Content-Type is the last header; the body follows
				p.body(response.getBody(), p.contentType());
				break;
			}
			else
			{
				pdu.headers.put(field, p.value());
			}
		}
		return pdu;
	}

	private void body(MmsParts parts, String type)
	{
		if (!type.startsWith("application/vnd.wap.multipart.") && !type.startsWith("multipart/"))
		{
			parts.add(new MmsPart(type.getBytes(), name, Arrays.copyOfRange(b, pos, b.length)));
			return;
		}
		for (long n = uintvar(); n > 0; n--)
		{
			int headersLen = (int) uintvar();
			int dataLen = (int) uintvar();
			int end = pos + headersLen;
			String partType = contentType();
			byte[] partName = name;
			while (pos < end)
			{
				int field = b[pos++] & 0xFF;
				if (field < 0x80)
				{
					pos--;
					text();
				}
				byte[] value = value();
				if (field == 0x8E && partName == null)
				{
					partName = value;
				}
			}
			pos = end;
			if (pos + dataLen > b.length)
			{
				throw new IllegalArgumentException("Truncated part data");
			}
			parts.add(new MmsPart(partType.getBytes(), partName, Arrays.copyOfRange(b, pos, pos + dataLen)));
			pos += dataLen;
		}
	}

	/** Content-type-value; returns the lower-case media type and sets name from a Name/Filename parameter. */
	private String contentType()
	{
		name = null;
		int c = b[pos] & 0xFF;
		if (c >= 32)
		{
			return media();
		}
		int end = valueLength();
		end += pos;
		String type = media();
		while (pos < end)
		{
			c = b[pos] & 0xFF;
			String param;
			if (c >= 32 && c < 0x80)
			{
				param = new String(text()).toLowerCase();
			}
			else
			{
				long token = integer();
				param = token == 0x05 || token == 0x17 ? "name" : token == 0x06 || token == 0x18 ? "filename" : "";
			}
			byte[] value = value();
			if (name == null && (param.equals("name") || param.equals("filename")))
			{
				name = value;
			}
		}
		pos = end;
		return type;
	}

	/** Well-known media (short or long integer) or Extension-media text. */
	private String media()
	{
		int c = b[pos] & 0xFF;
		if (c >= 32 && c < 0x80)
		{
			String type = new String(text()).toLowerCase();
			int semicolon = type.indexOf(';');
			return (semicolon < 0 ? type : type.substring(0, semicolon)).trim();
		}
		long code = integer();
		return code < PduComposer.CONTENT_TYPES.length ? PduComposer.CONTENT_TYPES[(int) code] : "application/octet-stream";
	}

	/** Any value by its first octet: short integer, text (NUL-terminated), or value-length data. */
	private byte[] value()
	{
		int c = b[pos] & 0xFF;
		if (c >= 0x80)
		{
			pos++;
			return new byte[] { (byte) c };
		}
		if (c >= 32)
		{
			return text();
		}
		int n = valueLength();
		pos += n;
		return Arrays.copyOfRange(b, pos - n, pos);
	}

	/** Text-string, quoted-string or token-text, without the 0x7F or quote prefix and the NUL. */
	private byte[] text()
	{
		int start = pos;
		while (b[pos] != 0)
		{
			pos++;
		}
		pos++;
		if (b[start] == 0x7F || b[start] == 0x22)
		{
			start++;
		}
		return Arrays.copyOfRange(b, start, pos - 1);
	}

	/** Encoded-string-value: Text-string, or Value-length Char-set Text-string (charset ignored). */
	private String encodedString()
	{
		if ((b[pos] & 0xFF) >= 32)
		{
			return new String(text());
		}
		int end = valueLength();
		end += pos;
		integer();
		String s = new String(text());
		pos = end;
		return s;
	}

	/** Short-integer or Long-integer. */
	private long integer()
	{
		int c = b[pos++] & 0xFF;
		if (c >= 0x80)
		{
			return c & 0x7F;
		}
		long n = 0;
		for (int i = 0; i < c; i++)
		{
			n = (n << 8) | (b[pos++] & 0xFF);
		}
		return n;
	}

	/** Short-length, or 31 followed by a uintvar. */
	private int valueLength()
	{
		int n = b[pos++] & 0xFF;
		return n == 31 ? (int) uintvar() : n;
	}

	private long uintvar()
	{
		long n = 0;
		int c;
		do
		{
			c = b[pos++] & 0xFF;
			n = (n << 7) | (c & 0x7F);
		}
		while ((c & 0x80) != 0);
		return n;
	}
}
