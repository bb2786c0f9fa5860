/*
 * emailDialogOpen event that stores its flag as the string "1" or "0"; a null argument throws when
 * unboxed.
 */
package com.wellaro.deviceevents;

public final class EventEmailDialogOpen extends DeviceEvent
{
	private String result;



    public EventEmailDialogOpen(Boolean result)
	{
        super("emailDialogOpen");

		if ( result )
		{
			this.result = "1";// boolean will be interpreted as string
		}
		else
		{
			this.result = "0";
		}
    }
}
