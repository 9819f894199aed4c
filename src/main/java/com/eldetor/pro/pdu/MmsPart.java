package com.eldetor.pro.pdu;

import java.util.Arrays;

/**
 * One body part of an M-Send.req: data, content type and content location (the name the SMIL
 * refers to).
 */
public class MmsPart
{
	byte[] data;
	String contentType;
	String contentLocation;

	/** Keeps the first length bytes of data. */
	public void setData(byte[] data, int length)
	{
		this.data = Arrays.copyOf(data, length);
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setContentLocation(String contentLocation)
	{
		this.contentLocation = contentLocation;
	}
}
