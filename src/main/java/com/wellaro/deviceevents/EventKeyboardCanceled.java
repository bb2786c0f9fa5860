/*
 * keyboardCanceled event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public class EventKeyboardCanceled extends DeviceEvent
{
	public EventKeyboardCanceled()
	{
		super("keyboardCanceled");
	}
}
