package com.eldetor.pro.mms;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

final class WifiStateUpdateRunnable implements Runnable
{
	private final boolean forceRefresh;
	private final boolean checkOnly;
	private final Context context;
	
	WifiStateUpdateRunnable(Context context, boolean forceRefresh, boolean checkOnly)
	{
		this.context = context;
		this.forceRefresh = forceRefresh;
		this.checkOnly = checkOnly;
	}
	
	@Override
	public final void run()
	{
		final Context context = this.context;
		final boolean forceRefresh = this.forceRefresh;
		final boolean checkOnly = this.checkOnly;

		// The lock is this runnable, so only repeated runs of the same instance are serialised.
		synchronized(this)
		{
			try
			{		
				// Get our realm DN
				String ourDn = NativeService.resolveRealmDn(true, context);
				// An empty realm DN leaves nothing to register on. The run unregisters and sets
				// incomingPending when that fails.
				if(ourDn.length() == 0)
				{
					// Unregister roaming realm if there is no realm
					if(AppUtils.unregisterRoaming(context) == false)
					{
						// We should perform this operation if unregister fails
						NativeService.incomingPending = true;
					}

					return;
				}

				// Get wifi manager
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

				// Get connection info
				WifiInfo activeWifiInfo = wifiManager.getConnectionInfo();

				// Get SSID which is in use as active network SSID if connected
				String connectedSSID = activeWifiInfo.getSSID();

				// Get network id of the active connection
				final int currentNetworkID = activeWifiInfo.getNetworkId();

				// getNetworkId returns -1 when no Wi-Fi network is connected.
				if(currentNetworkID != -1)
				{
					// If network id has changed, stop existing subscription and send new registration
					if( (AppUtils.lastCallState != currentNetworkID) || (forceRefresh == true) )
					{
						// Try to register on this network
						if(AppUtils.registerRoaming(context) == true)
						{
							// Set last network we have available currently
							AppUtils.lastCallState = currentNetworkID;
							NativeService.incomingPending = false;
						}
						// Has active call
						else if(NativeService.callActive)
						{		
							// During an active call a failed registration falls back to
							// unregistering. incomingPending reflects whether that succeeded.
							if(AppUtils.unregisterRoaming(context) == false)
							{
								// We should perform this operation if unregister fails
								NativeService.incomingPending = true;
							}
							else
							{
								NativeService.incomingPending = false;
							}
						}
						else
						{
							// We should perform this operation if register fails
							NativeService.incomingPending = true;
						}
					}
				}
				else
				{
					// Unregister if we didn't have valid network
					if( (AppUtils.lastCallState != -1 ) || (forceRefresh == true) )
					{
						// Set last network as invalid
						AppUtils.lastCallState = -1;

						// Perform unregister
						if(AppUtils.unregisterRoaming(context) == false)
						{
							// We should perform this operation if unregister fails
							NativeService.incomingPending = true;
						}
						else
						{
							// Deactive pending operation 
							NativeService.incomingPending = false;
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any exception ends the run silently, keeping whatever flags were already set.
				return;
			}
		}
	}
}
