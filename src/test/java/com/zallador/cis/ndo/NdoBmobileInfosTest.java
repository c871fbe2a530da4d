package com.zallador.cis.ndo;

import static com.zallador.cis.ndo.NdoMoreBindingsTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.zallador.cis.server.Params;

import commonj.sdo.DataObject;

/** Job N3 for the bmobile control infos bound by datatype presets on the test page ndodemo/more. */
public class NdoBmobileInfosTest
{
	@Test
	public void simpleGridSortsAndDataTreeClosesParentNodes() throws Exception
	{
		String sid = "NDO_sg";
		init(sid);
		invoke(sid, "sg.onPrepareItems", prop("sg.rowcount", "10") + prop("sg.sortcol", "name") + prop("sg.sortorder", "asc"));
		invoke(sid, "onNoop", "");
		DataObject data = MoreProcessor.s_data;
		assertEquals("a b c ", NdoPageTest.texts(data.getList("sg"), "name"));
		assertEquals("name", MoreProcessor.s_sort);
		assertEquals("0 2 ", NdoPageTest.texts(data.getList("dtree"), "opened"));
	}

	@Test
	public void navMenuCountsChangesOfItsItems() throws Exception
	{
		String sid = "NDO_nav";
		assertEquals("1", inBlock(init(sid), "nav", "changeIndex"));
		assertEquals("2", inBlock(invoke(sid, "onNav", ""), "nav", "changeIndex"));
		assertEquals("2", inBlock(invoke(sid, "onNoop", ""), "nav", "changeIndex"));
	}

	/** The value of the property in the answer's block of the control (property names come from the name table). */
	static String inBlock(String r, String block, String name)
	{
		Matcher m = Pattern.compile("s(\\d)" + String.format("%02d", name.length()) + "(\\d+)" + Pattern.quote(name)).matcher(r);
		while (m.find())
			if (m.group(2).length() == Integer.parseInt(m.group(1)))
			{
				Matcher v = Pattern.compile("q" + String.format("%02d", m.group(2).length()) + "(\\d{5})" + m.group(2)).matcher(r);
				if (v.find(r.indexOf("b" + String.format("%02d", block.length()) + block)))
					return r.substring(v.end(), v.end() + Integer.parseInt(v.group(1)));
			}
		return null;
	}

	@Test
	public void fileUploadStoresTheUploadedFileAsBlob() throws Exception
	{
		String sid = "NDO_up";
		init(sid);
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup1"), new byte[] { 1, 2, 3 });
		invoke(sid, "up.onUploadFinished", prop("up.contentid", "ndoup1") + prop("up.cname", "pic") + prop("up.cext", "png"));
		assertEquals("up.onUploadFinished pic.png", MoreProcessor.s_method + " " + MoreProcessor.s_data.getString("up/contentid"));
		assertEquals("pic.png ", MoreProcessor.s_blobs);
		assertEquals("AQID", new String(((DataObject) MoreProcessor.s_data.getList("xciobjects").get(0)).getBytes("content")));
	}

	@Test
	public void fileUpload2ReplacesItsPreviousBlob() throws Exception
	{
		String sid = "NDO_up2";
		init(sid);
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup2"), new byte[] { 1 });
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup3"), new byte[] { 2 });
		invoke(sid, "up2.onLoadObject", prop("up2.contentid", "ndoup2") + prop("up2.cname", "pic2"));
		invoke(sid, "up2.onLoadObject", prop("up2.contentid", "ndoup3") + prop("up2.cname", "pic3"));
		invoke(sid, "onNoop", "");
		assertEquals("pic3 ", MoreProcessor.s_blobs);
	}
}
