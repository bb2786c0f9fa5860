/*
 * messagingReconnecting event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventMessagingReconnecting extends DeviceEvent
{
    
    public EventMessagingReconnecting()
	{
		super("messagingReconnecting");
    }
}
