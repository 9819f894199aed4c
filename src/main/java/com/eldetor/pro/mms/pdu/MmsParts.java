package com.eldetor.pro.mms.pdu;

import java.util.ArrayList;

/**
 * The body parts of a retrieved message, in PDU order.
 */
public class MmsParts
{
	private final ArrayList<MmsPart> parts = new ArrayList<MmsPart>();

	public void add(MmsPart part)
	{
		parts.add(part);
	}

	public int getPartCount()
	{
		return parts.size();
	}

	public MmsPart getPart(int index)
	{
		return parts.get(index);
	}
}
