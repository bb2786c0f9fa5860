/*
 * Base class for named events. getArgs uses Gson to serialize every instance field of the concrete
 * subclass, including name, to JSON.
 */
package com.wellaro.deviceevents;

import com.google.gson.Gson;

public abstract class DeviceEvent
{
	protected static Gson		gson = new Gson();
    private String name = null;


	
	public DeviceEvent()
	{
		
	}
    
    protected DeviceEvent(String _name)
	{
		name = _name;
	}
	
	public String getName()
	{
		  return name;
	}
    
    public String getArgs()
	{
		return gson.toJson(this);
	}	
}
