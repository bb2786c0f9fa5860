/*
 * messagingMessageReceived event carrying sender, channel and message, which getArgs emits as JSON
 * fields with those names next to name.
 */
package com.wellaro.deviceevents;

public final class EventMessagingMessageReceived extends DeviceEvent
{
	private String sender;
	private String channel;
	private String message;



    public EventMessagingMessageReceived(String sender, String channel, String message)
	{
		super("messagingMessageReceived");

		this.sender = sender;
		this.channel = channel;
		this.message = message;
    }
}
