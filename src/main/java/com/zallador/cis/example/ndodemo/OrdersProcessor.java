package com.zallador.cis.example.ndodemo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;

import commonj.sdo.DataObject;

/**
 * Example method processor of the data-bound pages ndodemo/orders and ndodemo/bindings (named by
 * the preset xciService.processor of their access files): stands for the application behind the
 * pages. It fills the lists a page has at init and answers each method from the page data it gets;
 * the status bar tells what it did.
 */
public class OrdersProcessor implements IMethodProcessor {
	public void init(Map map) {
	}

	public DataObject doProcess(DataObject xdo, IMethodProcessorContext context) {
		String method = xdo.getString("header/method");
		DataObject data = xdo.getDataObject("data");
		if ("xciInit".equals(method)) {
			fill(data, "lines", "item", "c", "a", "b");
			fill(data, "contacts", "firstname", "Ann", "Bob");
			fill(data, "tags", "text", "java", "sdo");
			fill(data, "rows", "name", "x", "y");
			fill(data, "gridrows", "name", "b", "a");
			fill(data, "cells", "name", "p", "q");
			for (String[] n : new String[][] { { "North", "1", "0" }, { "Oslo", "2", "2" }, { "South", "1", "2" } })
				if (data.getInstanceProperty("nodes") != null) {
					DataObject node = data.createDataObject("nodes");
					node.setString("text", n[0]);
					node.setInt("level", Integer.parseInt(n[1]));
					node.setInt("opened", Integer.parseInt(n[2]));
				}
		} else if ("onSave".equals(method)) {
			data.setString("customer", Objects.toString(data.getString("customer"), "").toUpperCase());
			BigDecimal amount = data.getBigDecimal("amount");
			String due = data.getString("due");
			message(xdo, "Saved " + data.getInt("count") + " for " + (amount == null ? "0" : amount.toPlainString())
					+ (due == null ? "" : ", due " + due) + (data.getBoolean("paid") ? ", paid" : ""));
		} else if ("onImage".equals(method))
			showBlob(data, "logo", "PNG", logo(data.getList("lines").size()));
		else if ("up.onUploadFinished".equals(method)) {
			// the upload control has stored the file as blob under its content id: the logo shows it
			data.setString("logo", "nat:" + data.getString("up/contentid"));
			message(xdo, "Uploaded " + data.getString("up/contentid"));
		} else if ("onDecsep".equals(method)) {
			xdo.setString("header/sessioninfo/decsep", ".");
			message(xdo, "Decimal point for language " + xdo.getString("header/sessioninfo/language"));
		} else if ("onTrigger".equals(method))
			data.setString("xcitriggerevent", "onSave");
		else if ("onNext".equals(method)) {
			DataObject nav = xdo.getDataObject("trailer").createDataObject("navigation");
			nav.setString("mode", "page");
			nav.setString("nextpage", "/ndodemo/more.html");
		} else if (!"xciProcessAsDefault".equals(method))
			message(xdo, (method + " " + target(xdo)).trim());
		return xdo;
	}

	/** Appends one item per value to the list property of the page data, if the page has it. */
	static void fill(DataObject data, String list, String prop, String... values) {
		for (String v : values)
			if (data.getInstanceProperty(list) != null)
				data.createDataObject(list).setString(prop, v);
	}

	/** Shows the text in the status bar of the page. */
	static void message(DataObject xdo, String text) {
		DataObject msg = xdo.getDataObject("trailer/outputmessage");
		msg.setString("messagetype", "I");
		msg.setString("shorttext", text);
	}

	/** The data the method was called for (its binding query), as path below the page data, e.g. rows[2]. */
	static String target(DataObject xdo) {
		String query = xdo.getString("header/inquery");
		return query == null ? "" : query.replace("/xo:xdo/xo:data/xo:", "").replace("/xo:", "/");
	}

	/** Hands the content to the page as blob and points the property at it. */
	static void showBlob(DataObject data, String prop, String type, byte[] content) {
		DataObject blob = data.createDataObject("xciobjects");
		blob.setString("contentid", prop);
		blob.setString("contenttype", type);
		blob.setBytes("content", Base64.getEncoder().encodeToString(content).getBytes(StandardCharsets.UTF_8));
		data.setString(prop, "nat:" + prop);
	}

	/** A PNG image with a bar as wide as the order has lines. */
	static byte[] logo(int lines) {
		BufferedImage image = new BufferedImage(Math.max(1, lines) * 8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 2; y < 6; y++)
				image.setRGB(x, y, 0x2060c0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public void serialize(IMethodProcessorContext context) {
	}

	public void deserialize(IMethodProcessorContext context) {
	}

	public void discard() {
	}
}
