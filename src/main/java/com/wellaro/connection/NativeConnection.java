/*
 * Watches the device's network state and reports changes as events on a list supplied by the
 * caller. The constructor registers a connectivity broadcast receiver immediately. Each broadcast
 * that has extras appends an EventConnectivityChanged with an online flag to that shared list.
 * onDestroy unregisters the receiver and must be called once the owner is done. isWiFi separately
 * polls whether a Wi-Fi network is connected and returns 1 or 0.
 */
package com.wellaro.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventConnectivityChanged;

import java.util.List;

public class NativeConnection
{
	private Context ctx;
	private final List<DeviceEvent> deviceEventQueue;
	private BroadcastReceiver networkStateReceiver;




	public NativeConnection(Context _ctx, final List<DeviceEvent> _deviceEventQueue)
	{
		ctx = _ctx;
		deviceEventQueue = _deviceEventQueue;


		// Queues a connectivity event whenever the network state changes
		networkStateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle extras = intent.getExtras();
				if(extras != null)
				{
					// If the extra is absent, the default of false applies, so the broadcast is
					// queued as online.
					boolean noConnectivity = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					boolean online;
					if(!noConnectivity)
					{
						online = true;
					}
					else
					{
						online = false;
					}

					deviceEventQueue.add(new EventConnectivityChanged(online));
				}
			}
		};

		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		ctx.registerReceiver(networkStateReceiver, filter);		
	}

	/**
	 * Unregisters the receiver, so no events are queued once the owner is destroyed.
	 */
	public void onDestroy()
	{
		// A second call throws IllegalArgumentException, because the receiver is no longer
		// registered.
		ctx.unregisterReceiver(networkStateReceiver);
	}



	public int isWiFi()
	{
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, returned when the Wi-Fi type is unsupported, counts as not on Wi-Fi.
        if ( mWifi == null || !mWifi.isConnected() )
		{
            // NOT WI-FI
            return 0;  
        }
		else
		{
            // WI-FI
            return 1;
        }
	}


}
