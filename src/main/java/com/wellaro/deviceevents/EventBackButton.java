/*
 * backbutton event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventBackButton extends DeviceEvent
{
    
    public EventBackButton()
	{
		super("backbutton");
    }
}
