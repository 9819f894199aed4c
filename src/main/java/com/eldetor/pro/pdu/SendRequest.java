package com.eldetor.pro.pdu;

import java.util.ArrayList;
import java.util.Date;

/**
 * The headers and parts of an M-Send.req (OMA-MMS-ENC 1.2). The "default" setters store the
 * encoded token values; PduComposer writes the bytes.
 */
public class SendRequest
{
	int messageType;
	int mmsVersion;
	int messageClass;
	int priority;
	int deliveryReport;
	int readReport;
	int senderVisibility;
	String transactionId;
	Date date;
	String from;
	final ArrayList<String> to = new ArrayList<String>();
	String subject;
	Date expiry;
	String contentType;
	String relatedContentType;
	String startContentId;
	final ArrayList<MmsPart> parts = new ArrayList<MmsPart>();

	/** m-send-req */
	public void setDefaultMessageType()
	{
		messageType = 0x80;
	}

	/** MMS version 1.2 */
	public void setDefaultMmsVersion()
	{
		mmsVersion = 0x92;
	}

	/** Personal */
	public void setDefaultMessageClass()
	{
		messageClass = 0x80;
	}

	/** Normal */
	public void setDefaultPriority()
	{
		priority = 0x81;
	}

	/** No */
	public void setDefaultDeliveryReport()
	{
		deliveryReport = 0x81;
	}

	/** No */
	public void setDefaultReadReport()
	{
		readReport = 0x81;
	}

	/** Show */
	public void setDefaultSenderVisibility()
	{
		senderVisibility = 0x81;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	/** An address such as "5551234567/TYPE=PLMN". */
	public void setFrom(String from)
	{
		this.from = from;
	}

	public void addTo(String to)
	{
		this.to.add(to);
	}

	/** An empty subject is left out of the PDU. */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/** The time value is the relative expiry: new Date(43200000) means 12 hours from delivery. */
	public void setExpiry(Date expiry)
	{
		this.expiry = expiry;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/** The Type parameter of a multipart/related content type: the type of the start part. */
	public void setRelatedContentType(String relatedContentType)
	{
		this.relatedContentType = relatedContentType;
	}

	/** The Start parameter: the Content-ID of the start part. */
	public void setStartContentId(String startContentId)
	{
		this.startContentId = startContentId;
	}

	public void addPart(MmsPart part)
	{
		parts.add(part);
	}
}
