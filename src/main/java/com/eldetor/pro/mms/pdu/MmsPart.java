package com.eldetor.pro.mms.pdu;

/**
 * One body part of a retrieved message.
 */
public class MmsPart
{
	private final byte[] contentType;
	private final byte[] name;
	private final byte[] data;

	public MmsPart(byte[] contentType, byte[] name, byte[] data)
	{
		this.contentType = contentType;
		this.name = name;
		this.data = data;
	}

	/** Lower-case MIME type without parameters, e.g. "image/jpeg". */
	public byte[] getContentType()
	{
		return contentType;
	}

	/** The Name/filename parameter or the Content-Location; null when the part has neither. */
	public byte[] getName()
	{
		return name;
	}

	public byte[] getData()
	{
		return data;
	}
}
