package com.zallador.cis.server;

/**
 * One line of the response in collection order: type 0 a property (refModelLine holds it),
 * 1 the begin and 2 the end of a nested object or array element named name.
 */
public class SequenceLine
{
	public int                       type;
	public String                    name;
	public AdapterLine               refModelLine;
	public SequenceLinePropertyCount propertyCount;

	public SequenceLine(int type, String name, AdapterLine refModelLine)
	{
		this.type = type;
		this.name = name;
		this.refModelLine = refModelLine;
	}
}
