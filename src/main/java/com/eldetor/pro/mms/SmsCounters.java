/*
 * Mutable holder for two counts that start at zero and a java.sql.Date.
 */
package com.eldetor.pro.mms;

import java.sql.Date;

public final class SmsCounters
{
	public int firstCount = 0;
	public int secondCount = 0;
	public Date date;
}
