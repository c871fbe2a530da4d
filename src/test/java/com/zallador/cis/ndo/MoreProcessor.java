package com.zallador.cis.ndo;

import java.util.Map;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;

import commonj.sdo.DataObject;

/**
 * Method processor of the test page ndodemo/more (preset xciService.processor): fills the lists of the
 * preset-bound controls at init and remembers the method, its binding query and the page data it got.
 */
public class MoreProcessor implements IMethodProcessor
{
	static volatile String s_method;
	static volatile String s_inquery;
	static volatile DataObject s_data;
	/** The sort column of the simple grid and the content ids of the blobs, as the processor got them. */
	static volatile String s_sort, s_blobs;

	public void init(Map map)
	{
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context)
	{
		s_method = xdo.getString("header/method");
		s_inquery = xdo.getString("header/inquery");
		DataObject data = s_data = xdo.getDataObject("data");
		s_sort = data.getInstanceProperty("sg_gridinfo") == null ? null : data.getString("sg_gridinfo/sortprops.0/propname");
		s_blobs = data.getInstanceProperty("xciobjects") == null ? null : NdoPageTest.texts(data.getList("xciobjects"), "contentid");
		if ("xciInit".equals(s_method))
		{
			add(data, "tsub/tabitems", "name", "One", "pageURL", "/ndodemo/one.html", "pageid", "p1");
			add(data, "tsub/tabitems", "name", "Two", "pageURL", "/ndodemo/two.html", "pageid", "p2");
			add(data, "tsel/tsitems", "name", "SelA", "title", "A");
			add(data, "tsel/tsitems", "name", "SelB", "title", "B");
			add(data, "tstrip/tsitems", "name", "StripA");
			add(data, "tstrip/tsitems", "name", "StripB");
			data.setString("tstrip/selIndex", "1");
			add(data, "icons", "name", "i1", "text", "Home");
			add(data, "icons", "name", "i2", "text", "Mail");
			add(data, "buttons", "text", "Ok", "method", "onOk");
			add(data, "buttons", "text", "Cancel");
			add(data, "multi", "id", "m1", "text", "Red", "selected", "true");
			add(data, "multi", "id", "m2", "text", "Blue", "selected", "false");
			add(data, "cloud/tclitem", "id", "t1", "text", "java", "popularity", "3");
			add(data, "cloud/tclitem", "id", "t2", "text", "sdo", "popularity", "1");
			data.setString("sub/page", "/ndodemo/other.html?x=1");
			data.setString("sub/pageId", "p7");
			for (String n : new String[] { "c", "a", "b" })
				add(data, "sg", "name", n);
			add(data, "dtree", "text", "A", "level", "1", "opened", "2");
			add(data, "dtree", "text", "A1", "level", "2", "opened", "2");
			add(data, "nav", "text", "Home");
			data.setString("report/changeIndex", "1");
			add(data, "report/repstyle", "id", "b", "fontweight", "bold");
			add(data, "report/paragraph", "text", "Orders");
			DataObject para = (DataObject) data.getList("report/paragraph").get(0);
			add(para, "repcell", "isheader", "true", "width", "30", "text", "Item");
			add(para, "repcell", "islinebreak", "true");
			add(para, "repcell", "text", "Pen", "style", "b");
			for (String[] row : new String[][] { { "p", "1" }, { "q", "2" } })
			{
				DataObject r = data.createDataObject("xrows");
				for (String v : row)
					r.createDataObject("xcols").setString("val", v);
				add(data, "xprops/rows", "selected", "false");
			}
		}
		else if ("onMenu".equals(s_method))
		{
			add(data, "xcipopupmenu/menunode", "text", "Copy", "reference", "c", "level", "1");
			add(data, "xcipopupmenu/menunode", "text", "Print", "reference", "p", "level", "1");
		}
		else if ("onNav".equals(s_method))
			((DataObject) data.getList("nav").get(0)).setString("text", "Start");
		else if ("onUser".equals(s_method))
			data.setString("ctx/user", "joe");
		return xdo;
	}

	/** Appends an item with the given property/value pairs to the list at the path. */
	static void add(DataObject data, String list, String... pairs)
	{
		int at = list.lastIndexOf('/');
		DataObject parent = at < 0 ? data : data.getDataObject(list.substring(0, at));
		if (parent == null)
			parent = data.createDataObject(list.substring(0, at));
		DataObject item = parent.createDataObject(list.substring(at + 1));
		for (int i = 0; i < pairs.length; i += 2)
			item.setString(pairs[i], pairs[i + 1]);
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
