/*
 * facebookLoginCancel event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventFacebookLoginCancel extends DeviceEvent
{
    public EventFacebookLoginCancel()
	{
		super("facebookLoginCancel");
    }
}
