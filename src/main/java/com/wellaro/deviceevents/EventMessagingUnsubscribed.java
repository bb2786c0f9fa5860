/*
 * messagingUnsubscribed event carrying the given channel, serialized as a channel field.
 */
package com.wellaro.deviceevents;

public final class EventMessagingUnsubscribed extends DeviceEvent
{
	private String channel;



    public EventMessagingUnsubscribed(String channel)
	{
		super("messagingUnsubscribed");

		this.channel = channel;
    }
}
