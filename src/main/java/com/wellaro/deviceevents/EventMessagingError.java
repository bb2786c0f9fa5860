/*
 * messagingError event holding the exception's message; a null exception throws
 * NullPointerException.
 */
package com.wellaro.deviceevents;

public final class EventMessagingError extends DeviceEvent
{
	private String error;



    public EventMessagingError(Exception ex)
	{
		super("messagingError");

		this.error = ex.getMessage();
    }
}
