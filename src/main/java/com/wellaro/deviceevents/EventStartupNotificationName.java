/*
 * startupNotificationName event carrying a notification name; when that name is null, getArgs
 * omits the field.
 */
package com.wellaro.deviceevents;

public final class EventStartupNotificationName extends DeviceEvent
{
    private String notificationName = null;



    public EventStartupNotificationName(String _notificationName)
	{
		super("startupNotificationName");

		notificationName = _notificationName;
    }
}
