/*
 * adStarted event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventAdStarted extends DeviceEvent
{
    
    public EventAdStarted()
	{
		super("adStarted");
    }
}
