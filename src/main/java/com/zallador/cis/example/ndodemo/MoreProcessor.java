package com.zallador.cis.example.ndodemo;

import static com.zallador.cis.example.ndodemo.OrdersProcessor.message;
import static com.zallador.cis.example.ndodemo.OrdersProcessor.target;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;

import commonj.sdo.DataObject;

/**
 * Example method processor of the data-bound page ndodemo/more (named by the preset
 * xciService.processor of its access file): fills the lists of the controls bound by datatype
 * presets at init, and tells in the status bar which item each method was called for, or which
 * one the page selected, and which files the page sent.
 */
public class MoreProcessor implements IMethodProcessor {
	public void init(Map map) {
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context) {
		String method = xdo.getString("header/method");
		DataObject data = xdo.getDataObject("data");
		if ("xciInit".equals(method)) {
			fill(data);
			if (data.getString("ctx/user") != null)
				message(xdo, "Welcome back, " + data.getString("ctx/user"));
		} else if ("onMenu".equals(method)) {
			add(data, "xcipopupmenu/menunode", "text", "Copy", "reference", "c", "level", "1");
			add(data, "xcipopupmenu/menunode", "text", "Print", "reference", "p", "level", "1");
		} else if ("onNav".equals(method))
			((DataObject) data.getList("nav").get(0)).setString("text", "Start");
		else if ("onUser".equals(method)) {
			data.setString("ctx/user", Objects.toString(data.getString("username"), ""));
			message(xdo, "Remembered " + data.getString("ctx/user"));
		} else if ("tsub.trigger".equals(method))
			message(xdo, method + " " + item(data, "tsub/tabitems", data.getInt("tsub/selectedIndex"), "name"));
		else if ("tsel.onSelect".equals(method))
			message(xdo, method + " " + item(data, "tsel/tsitems", data.getInt("tsel/selectedItem"), "name"));
		else if ("tstrip.onSelect".equals(method))
			message(xdo, method + " " + item(data, "tstrip/tsitems", data.getInt("tstrip/selIndex"), "name"));
		else if ("xcipopupmenu.reactOnSelect".equals(method))
			message(xdo, method + " " + data.getString("xcipopupmenu/selectedReference"));
		else if ("onMulti".equals(method))
			message(xdo, method + " " + texts(data.getList("multi"), "selected", "true"));
		else if (!"xciProcessAsDefault".equals(method)) {
			DataObject item = xdo.getDataObject(("data/" + target(xdo)).replaceAll("/$", ""));
			String text = item == null || item == data ? "" : first(item, "text", "name", "val");
			message(xdo, (method + " " + target(xdo) + " " + text + " " + texts(data.getList("xciobjects"), "contentid", null)).trim()
					.replaceAll(" +", " "));
		}
		return xdo;
	}

	/** The sample content of the page's lists. */
	static void fill(DataObject data) {
		add(data, "tsub/tabitems", "name", "Orders", "pageURL", "/ndodemo/orders.html", "pageid", "p1");
		add(data, "tsub/tabitems", "name", "Bindings", "pageURL", "/ndodemo/bindings.html", "pageid", "p2");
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
		data.setString("sub/page", "/ndodemo/bindings.html?x=1");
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
		for (String[] row : new String[][] { { "p", "1" }, { "q", "2" } }) {
			DataObject r = data.createDataObject("xrows");
			for (String v : row)
				r.createDataObject("xcols").setString("val", v);
			add(data, "xprops/rows", "selected", "false");
		}
	}

	/** Appends an item with the given property/value pairs to the list at the path. */
	static void add(DataObject data, String list, String... pairs) {
		int at = list.lastIndexOf('/');
		DataObject parent = at < 0 ? data : data.getDataObject(list.substring(0, at));
		if (parent == null)
			parent = data.createDataObject(list.substring(0, at));
		DataObject item = parent.createDataObject(list.substring(at + 1));
		for (int i = 0; i < pairs.length; i += 2)
			item.setString(pairs[i], pairs[i + 1]);
	}

	/** The property of the list item at the index, or "" when there is none. */
	static String item(DataObject data, String list, int index, String prop) {
		List items = data.getList(list);
		return index >= 0 && index < items.size() ? first((DataObject) items.get(index), prop) : "";
	}

	/** The texts (or content ids) of the items whose property has the value (all items when value is null). */
	static String texts(List items, String prop, String value) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			DataObject item = (DataObject) o;
			if (value == null ? item.isSet(prop) : value.equals(item.getString(prop)))
				sb.append(sb.length() == 0 ? "" : " ").append(first(item, "text", prop));
		}
		return sb.toString();
	}

	/** The first of the properties that the item has and is set. */
	static String first(DataObject item, String... props) {
		for (String p : props)
			if (item.getInstanceProperty(p) != null && item.isSet(p))
				return item.getString(p);
		return "";
	}

	public void serialize(IMethodProcessorContext context) {
	}

	public void deserialize(IMethodProcessorContext context) {
	}

	public void discard() {
	}
}
