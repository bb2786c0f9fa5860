/*
 * keyboardTextChanged event carrying the text; getArgs leaves out a null text.
 */
package com.wellaro.deviceevents;

public final class EventKeyboardTextChanged extends DeviceEvent
{
	private String text = null;



    public EventKeyboardTextChanged(String _text)
	{
		super("keyboardTextChanged");

		text = _text;
    }
}
