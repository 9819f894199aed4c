/*
 * Adds one to the sent_count long in the "apprater" preferences, starting from 0 when the value is
 * unset. commit writes the change synchronously.
 */
package com.eldetor.pro.mms;

import android.content.Context;
import android.content.SharedPreferences;

public final class SentCountTracker
{
	public static void incrementSentCount(Context paramContext)
	{
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putLong("sent_count", 1L + localSharedPreferences.getLong("sent_count", 0L));
		localEditor.commit();
	}
}
