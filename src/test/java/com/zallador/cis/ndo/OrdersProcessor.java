package com.zallador.cis.ndo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
	static volatile String s_inquery;
	static final List<String> s_methods = new Vector<String>();
	static volatile DataObject s_data;
	static volatile String s_language;
	static volatile String s_logo;
	static final byte[] LOGO = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	public void init(Map map)
	{
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context)
	{
		s_method = xdo.getString("header/method");
		s_methods.add(s_method);
		s_inquery = xdo.getString("header/inquery");
		s_data = xdo.getDataObject("data");
		s_logo = s_data.getInstanceProperty("logo") == null ? null : s_data.getString("logo");
		if ("xciInit".equals(s_method))
		{
			fill(xdo, "lines", "item", "c", "a", "b");
			fill(xdo, "contacts", "firstname", "Ann", "Bob");
			fill(xdo, "tags", "text", "java", "sdo");
			fill(xdo, "rows", "name", "x", "y");
			fill(xdo, "gridrows", "name", "b", "a");
			fill(xdo, "cells", "name", "p", "q");
			for (String[] n : new String[][] { { "North", "1", "0" }, { "Oslo", "2", "2" }, { "South", "1", "2" } })
				if (xdo.getDataObject("data").getInstanceProperty("nodes") != null)
				{
					DataObject node = xdo.getDataObject("data").createDataObject("nodes");
					node.setString("text", n[0]);
					node.setInt("level", Integer.parseInt(n[1]));
					node.setInt("opened", Integer.parseInt(n[2]));
				}
		}
		else if ("onSave".equals(s_method))
		{
			xdo.setString("data/customer", String.valueOf(xdo.getString("data/customer")).toUpperCase());
			DataObject msg = xdo.getDataObject("trailer/outputmessage");
			msg.setString("messagetype", "I");
			msg.setString("shorttext", "Saved " + xdo.getInt("data/count"));
		}
		else if ("onImage".equals(s_method))
		{
			DataObject blob = xdo.getDataObject("data").createDataObject("xciobjects");
			blob.setString("contentid", "logo1");
			blob.setString("contenttype", "PNG");
			blob.setBytes("content", Base64.getEncoder().encodeToString(LOGO).getBytes(StandardCharsets.UTF_8));
			xdo.setString("data/logo", "nat:logo1");
		}
		else if ("onDecsep".equals(s_method))
		{
			s_language = xdo.getString("header/sessioninfo/language");
			xdo.setString("header/sessioninfo/decsep", ".");
		}
		else if ("onTrigger".equals(s_method))
			xdo.setString("data/xcitriggerevent", "onSave");
		else if ("onNext".equals(s_method))
		{
			DataObject nav = xdo.getDataObject("trailer").createDataObject("navigation");
			nav.setString("mode", "page");
			nav.setString("nextpage", "/ndodemo/next.html");
		}
		return xdo;
	}

	/** Appends one item per value to the list property of the page data, if the page has it. */
	static void fill(DataObject xdo, String list, String prop, String... values)
	{
		for (String v : values)
			if (xdo.getDataObject("data").getInstanceProperty(list) != null)
				xdo.getDataObject("data").createDataObject(list).setString(prop, v);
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
