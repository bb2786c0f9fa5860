/*
 * messagingConnected event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventMessagingConnected extends DeviceEvent
{
    
    public EventMessagingConnected()
	{
		super("messagingConnected");
    }
}
