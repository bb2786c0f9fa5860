/*
 * subscribeForPushError event carrying an error message, with platform set to "android" in the
 * serialized arguments.
 */
package com.wellaro.deviceevents;

public final class EventSubscribeForPushError extends DeviceEvent
{
	private String error;
	private String platform;



    public EventSubscribeForPushError(String error)
	{
		super("subscribeForPushError");

		this.error = error;
		this.platform = "android";
    }
}
