/*
 * Shares the app's share title and site address on click. It looks for an installed activity that
 * accepts a plain-text SEND and whose class name contains "facebook", and launches that activity
 * directly. If none matches, it opens the web sharer page in a browser, with the title URL-encoded
 * into the query.
 */
package com.eldetor.pro.mms;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

final class FacebookShareClickListener implements View.OnClickListener
{
	final HoudiniActivity activity;
	
	FacebookShareClickListener(HoudiniActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View paramView)
	{
		Intent localIntent1 = new Intent("android.intent.action.SEND");
		localIntent1.setType("text/plain");
		localIntent1.putExtra("android.intent.extra.TITLE", HoudiniActivity.shareTitle);
		localIntent1.putExtra("android.intent.extra.TEXT", "http://www.messenger.example/");
		// These are all activities able to handle the SEND intent; the first whose name matches
		// wins.
		List localList = paramView.getContext().getPackageManager().queryIntentActivities(localIntent1, 0);
		for (int i = 0; i < localList.size(); i++)
		{
			ResolveInfo localResolveInfo = (ResolveInfo)localList.get(i);
			if (localResolveInfo.activityInfo.name.contains("facebook"))
			{
				ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
				// Setting the component skips the system chooser and targets that one app.
				localIntent1.setComponent(new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name));
				paramView.getContext().startActivity(localIntent1);
				return;
			}
		}
		String str = null;
		try
		{
			// UTF-8 is a required Java charset, so the catch is not expected to run. If it did,
			// str would stay null and nothing would open.
			str = String.format("https://www.facebook.com/sharer/sharer.php?u=http://www.messenger.example&t=%s", URLEncoder.encode(HoudiniActivity.shareTitle, "UTF-8"));
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			localUnsupportedEncodingException.printStackTrace();
		}
		if (str != null)
		{
			Intent localIntent2 = new Intent("android.intent.action.VIEW");
			localIntent2.setData(Uri.parse(str));
			this.activity.startActivity(localIntent2);
		}
	}
}
