/*
 * keyboardClosed event with no fields, so getArgs serializes only its name.
 */
package com.wellaro.deviceevents;

public class EventKeyboardClosed extends DeviceEvent
{
	public EventKeyboardClosed()
	{
		super("keyboardClosed");
	}
}
