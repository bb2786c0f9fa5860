/*
 * recordVideoCaptureStarted event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public final class EventRecordVideoCaptureStarted extends DeviceEvent
{
    
    public EventRecordVideoCaptureStarted()
	{
		super("recordVideoCaptureStarted");
    }
}
