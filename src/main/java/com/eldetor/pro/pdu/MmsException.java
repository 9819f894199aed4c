package com.eldetor.pro.pdu;

/**
 * Failure while building an MMS PDU.
 */
public class MmsException extends Exception
{
	public MmsException(String message)
	{
		super(message);
	}
}
