package com.eldetor.pro.mms.pdu;

import com.eldetor.pro.mms.protocol.MmsPdu;

/**
 * A parsed PDU with its body; for an M-Retrieve.conf the body holds the message parts.
 */
public class MmsResponse extends MmsPdu
{
	private final MmsParts body = new MmsParts();

	public MmsParts getBody()
	{
		return body;
	}
}
