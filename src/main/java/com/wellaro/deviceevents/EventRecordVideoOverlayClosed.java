/*
 * recordVideoOverlayClosed event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventRecordVideoOverlayClosed extends DeviceEvent
{
    
    public EventRecordVideoOverlayClosed()
	{
		super("recordVideoOverlayClosed");
    }
}
