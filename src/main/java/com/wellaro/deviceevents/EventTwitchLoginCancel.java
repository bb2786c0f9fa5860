/*
 * twitchLoginCancel event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventTwitchLoginCancel extends DeviceEvent
{
    public EventTwitchLoginCancel()
	{
		super("twitchLoginCancel");
    }
}
