/*
 * connectivityChanged event carrying the online flag; a null argument throws when unboxed.
 */
package com.wellaro.deviceevents;

public final class EventConnectivityChanged extends DeviceEvent
{
	private boolean online;



    public EventConnectivityChanged(Boolean result)
	{
		super("connectivityChanged");

		online = result;
    }
}
