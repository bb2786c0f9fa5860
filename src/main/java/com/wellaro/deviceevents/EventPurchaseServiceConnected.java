/*
 * purchaseServiceConnected event carrying whether the service connected, stored as the boolean
 * field connected.
 */
package com.wellaro.deviceevents;

public final class EventPurchaseServiceConnected extends DeviceEvent
{
    
	private final boolean	connected;

    public EventPurchaseServiceConnected(boolean connected)
	{
		super("purchaseServiceConnected");
		
		this.connected = connected;
    }
}
