/*
 * adWatched event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventAdWatched extends DeviceEvent
{
    
    public EventAdWatched()
	{
		super("adWatched");
    }
}
