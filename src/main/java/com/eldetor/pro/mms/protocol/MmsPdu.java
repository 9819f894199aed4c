package com.eldetor.pro.mms.protocol;

import com.eldetor.pro.mms.pdu.MmsAddress;

import java.util.HashMap;

/**
 * The headers of a parsed MMS PDU, by field code (with the high bit, e.g. 0x83 X-Mms-Content-Location).
 */
public class MmsPdu
{
	final HashMap<Integer, byte[]> headers = new HashMap<Integer, byte[]>();
	MmsAddress from = new MmsAddress("");

	/** X-Mms-Message-Type, e.g. 0x82 m-notification-ind, 0x84 m-retrieve-conf; 0 when absent. */
	public int getMessageType()
	{
		byte[] type = getHeaderBytes(0x8C);
		return type.length > 0 ? type[0] & 0xFF : 0;
	}

	/** The From address; empty when absent or an insert-address token. */
	public MmsAddress getFrom()
	{
		return from;
	}

	/**
	 * The decoded value of a header: the text of a text value, the octet of a short integer (high
	 * bit kept), the octets after the length of a value-length value; empty when absent.
	 */
	public byte[] getHeaderBytes(int field)
	{
		byte[] value = headers.get(field);
		return value != null ? value : new byte[0];
	}
}
