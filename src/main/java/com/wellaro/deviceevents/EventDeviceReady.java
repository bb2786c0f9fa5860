/*
 * deviceReady event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventDeviceReady extends DeviceEvent
{
    
    public EventDeviceReady()
	{
		super("deviceReady");
    }
}
