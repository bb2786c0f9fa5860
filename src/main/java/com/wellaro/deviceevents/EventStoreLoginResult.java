/*
 * storeLoginResult event carrying id and email, with store fixed to "android"; the constructor
 * takes id before email.
 */
package com.wellaro.deviceevents;

public final class EventStoreLoginResult extends DeviceEvent
{
    private String email;
	private String id;
	private String store;



    public EventStoreLoginResult(String id, String email)
	{
		super("storeLoginResult");

        this.email = email;
        this.id = id;
		this.store = "android";
    }
}
