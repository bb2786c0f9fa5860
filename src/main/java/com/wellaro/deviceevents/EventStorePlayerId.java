/*
 * storePlayerId event carrying the given player id, with platform always set to "android".
 */
package com.wellaro.deviceevents;

public final class EventStorePlayerId extends DeviceEvent
{
	private String playerId;
	private String platform;



    public EventStorePlayerId(String playerId)
	{
		super("storePlayerId");

		this.playerId = playerId;
		this.platform = "android";
    }
}
