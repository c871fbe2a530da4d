package com.zallador.cis.server.utiltest;

import java.util.Map;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;

import commonj.sdo.DataObject;

/** Method processor of the test page fop2test/invoice (preset xciService.processor): fills the invoice's three lines at init. */
public class InvoiceProcessor implements IMethodProcessor
{
	public void init(Map map)
	{
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context)
	{
		if ("xciInit".equals(xdo.getString("header/method")))
			for (String[] line : new String[][] { { "Pen", "1234.5", "20261224" }, { "Ink", "2.25", "20270102" }, { "Pad", "10", "20270315" } })
			{
				DataObject l = xdo.getDataObject("data").createDataObject("lines");
				l.setString("item", line[0]);
				l.setString("price", line[1]);
				l.setString("shipped", line[2]);
			}
		return xdo;
	}

	public void serialize(IMethodProcessorContext context)
	{
	}

	public void deserialize(IMethodProcessorContext context)
	{
	}

	public void discard()
	{
	}
}
