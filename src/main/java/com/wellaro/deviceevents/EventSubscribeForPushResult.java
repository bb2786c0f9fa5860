/*
 * subscribeForPushResult event carrying a token, with platform set to "android" in the serialized
 * arguments.
 */
package com.wellaro.deviceevents;

public final class EventSubscribeForPushResult extends DeviceEvent
{
	private String token;
	private String platform;



    public EventSubscribeForPushResult(String token)
	{
		super("subscribeForPushResult");

		this.token = token;
		this.platform = "android";
    }
}
