/*
 * facebookLoginError event carrying the error string given to its constructor.
 */
package com.wellaro.deviceevents;

public final class EventFacebookLoginError extends DeviceEvent
{
	private String error;



    public EventFacebookLoginError(String error)
	{
		super("facebookLoginError");

		this.error = error;
    }
}
