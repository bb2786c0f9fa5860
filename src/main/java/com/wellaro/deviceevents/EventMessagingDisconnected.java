/*
 * messagingDisconnected event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventMessagingDisconnected extends DeviceEvent
{
    
    public EventMessagingDisconnected()
	{
		super("messagingDisconnected");
    }
}
