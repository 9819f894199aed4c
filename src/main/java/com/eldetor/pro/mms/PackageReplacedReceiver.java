/*
 * Broadcast receiver for three system events. When the package is replaced, it asks the launcher
 * to install a shortcut to InboxActivity. After boot, it starts NativeService unless the
 * "prefAutostart" preference is false. For an outgoing call, it writes a non-empty result number
 * back unchanged. Any exception releases SIP resources and shows a toast with the message.
 */
package com.eldetor.pro.mms;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class PackageReplacedReceiver extends BroadcastReceiver
{
	/**
	 * Releases SIP resources every time an instance is created, before any broadcast is handled.
	 */
	public PackageReplacedReceiver()
	{
		AppUtils.releaseSipResources();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			try
			{
				String action = intent.getAction();
				// A null action throws here and lands in the catch. The later checks call equals
				// on the constant and are null-safe.
				if (action.equals(Intent.ACTION_PACKAGE_REPLACED))
				{
					Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					ApplicationInfo appInfo = context.getApplicationInfo();
					String appLabel = appInfo.loadLabel(context.getPackageManager()).toString();
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appLabel);
					// Asks the launcher not to add a second copy of an existing shortcut.
					shortcutIntent.putExtra("duplicate", false);
					ComponentName comp = new ComponentName(appInfo.packageName, "com.eldetor.pro.mms.InboxActivity");
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
					int resIcon;
					Intent.ShortcutIconResource iconResource;

					resIcon = appInfo.icon;
					iconResource = Intent.ShortcutIconResource.fromContext(context, resIcon);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
					context.sendBroadcast(shortcutIntent);
				}

				// Not chained to the check above, so a package-replaced broadcast is also tested
				// here but matches neither branch.
				if (Intent.ACTION_BOOT_COMPLETED.equals(action))
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					if (settings != null)
					{
						// Start on boot
						if (settings.getBoolean("prefAutostart", true))
						{
							Intent svc = new Intent(context, NativeService.class);
							svc.putExtra("autostarted", true);
							context.startService(svc);
						}
					}
				}
				else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
				{
					// The number being dialed is held in the broadcast's result data. An empty or
					// null value leaves it untouched.
					String real_dest_number = getResultData();
					if (real_dest_number == null || real_dest_number.length() == 0) return;
					setResultData(real_dest_number);
				}
			}
			catch (Exception ex)
			{
				ex.toString();
				AppUtils.releaseSipResources();
				Toast toast = Toast.makeText(context, "ExampleChat " + ex.getMessage(), Toast.LENGTH_LONG);
				toast.show();

			}
		}
	}
}
