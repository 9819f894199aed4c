package com.eldetor.pro.mms.pdu;

/**
 * An address header (From) of a received PDU.
 */
public class MmsAddress
{
	private final String address;

	public MmsAddress(String address)
	{
		this.address = address;
	}

	/** The address without its "/TYPE=..." suffix, e.g. "+15551234567"; "" when absent. */
	public String getString()
	{
		int i = address.toUpperCase().indexOf("/TYPE=");
		return i < 0 ? address : address.substring(0, i);
	}
}
