package com.zallador.cis.server;

import java.util.ArrayList;

/**
 * Filters the collected property lines (SequenceLine objects) before they are sent to the
 * client. A filter may remove lines or change values; changed values must set
 * AdapterLine.wasChanged.
 */
public interface IFilterDataCollection
{
	public void filterPropertyValues(ArrayList<SequenceLine> lines);
}
