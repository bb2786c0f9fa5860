/*
 * messagingSubscribed event carrying the given channel, serialized as a channel field.
 */
package com.wellaro.deviceevents;

public final class EventMessagingSubscribed extends DeviceEvent
{
	private String channel;



    public EventMessagingSubscribed(String channel)
	{
		super("messagingSubscribed");

		this.channel = channel;
    }
}
