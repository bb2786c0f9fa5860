/*
 * callback event naming a function, with optional arguments. The one-argument constructor leaves
 * callbackArguments null, and Gson then omits it from getArgs.
 */
package com.wellaro.deviceevents;

import com.wellaro.deviceevents.callbacks.CallbackArguments;

public final class EventNamedCallback extends DeviceEvent
{
    private String functionName = null;
	private CallbackArguments callbackArguments = null;



    public EventNamedCallback(String _functionName)
	{
		super("callback");

		functionName = _functionName;
    }

	public EventNamedCallback(String _functionName, CallbackArguments _callbackArguments)
	{
		super("callback");

		functionName = _functionName;
		callbackArguments = _callbackArguments;
	}   
    
}
