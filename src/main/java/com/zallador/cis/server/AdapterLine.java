package com.zallador.cis.server;

/**
 * One collected simple property of an adapter: its absolute path (e.g. "items[2].name"), its
 * value as sent to the client and its own name (the last part of the path). wasChanged marks
 * lines to be sent in a delta response.
 */
public class AdapterLine
{
	public String  name;
	public String  value;
	public String  endPropertyName;
	public boolean wasChanged = false;

	public AdapterLine(String name, String value, String endPropertyName)
	{
		this.name = name;
		this.value = value;
		this.endPropertyName = endPropertyName;
	}
}
