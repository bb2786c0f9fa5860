/*
 * facebookLoginResult event carrying id, email and token; getArgs serializes all three, and Gson
 * drops any that are null.
 */
package com.wellaro.deviceevents;

public final class EventFacebookLoginResult extends DeviceEvent
{
    private String	id;
    private String	email;
    private String	token;

    public EventFacebookLoginResult(String id, String email, String token)
	{
		super("facebookLoginResult");

        this.id = id;
        this.email = email;
        this.token = token;
    }
}
