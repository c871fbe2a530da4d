package com.zallador.cis.ndo;

import java.util.Map;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;

import commonj.sdo.DataObject;

/**
 * Method processor of the sample page ndodemo/orders (preset xciService.processor): stands for the
 * application behind an NDO page and remembers what it got.
 */
public class OrdersProcessor implements IMethodProcessor
{
	static volatile String s_method;
	static volatile DataObject s_data;

	public void init(Map map)
	{
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context)
	{
		s_method = xdo.getString("header/method");
		s_data = xdo.getDataObject("data");
		if ("onSave".equals(s_method))
		{
			xdo.setString("data/customer", xdo.getString("data/customer").toUpperCase());
			DataObject msg = xdo.getDataObject("trailer/outputmessage");
			msg.setString("messagetype", "I");
			msg.setString("shorttext", "Saved " + xdo.getInt("data/count"));
		}
		else if ("onNext".equals(s_method))
		{
			DataObject nav = xdo.getDataObject("trailer").createDataObject("navigation");
			nav.setString("mode", "page");
			nav.setString("nextpage", "/ndodemo/next.html");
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
