/*
 * offerCrate event carrying a uri string, serialized under uri.
 */
package com.wellaro.deviceevents;

public final class EventOfferCrate extends DeviceEvent
{
	private String uri;



    public EventOfferCrate(String uri)
	{
		super("offerCrate");

		this.uri = uri;
    }
}
