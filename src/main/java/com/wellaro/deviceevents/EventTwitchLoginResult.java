/*
 * twitchLoginResult event carrying the code passed in, serialized under code.
 */
package com.wellaro.deviceevents;

public final class EventTwitchLoginResult extends DeviceEvent
{
	private String code;

    public EventTwitchLoginResult(String code)
	{
		super("twitchLoginResult");

        this.code = code;
    }
}
