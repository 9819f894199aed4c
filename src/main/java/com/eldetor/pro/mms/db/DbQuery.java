package com.eldetor.pro.mms.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Content provider query that gives null instead of throwing when the provider's database fails.
 */
public final class DbQuery
{
	public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection)
	{
		try
		{
			return resolver.query(uri, projection, null, null, null);
		}
		catch (SQLiteException e)
		{
			return null;
		}
	}
}
