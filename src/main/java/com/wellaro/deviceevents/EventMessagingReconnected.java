/*
 * messagingReconnected event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventMessagingReconnected extends DeviceEvent
{
    
    public EventMessagingReconnected()
	{
		super("messagingReconnected");
    }
}
