/*
 * recordVideoCaptureStopped event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventRecordVideoCaptureStopped extends DeviceEvent
{
    
    public EventRecordVideoCaptureStopped()
	{
		super("recordVideoCaptureStopped");
    }
}
