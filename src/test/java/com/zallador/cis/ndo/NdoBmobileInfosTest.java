/*
 * Checks bmobile controls of the example page ndodemo/more through the init and invoke helpers of
 * NdoMoreBindingsTest, which post to that page's model and parse each answer into a map keyed by
 * property path. Each test opens its own session id, drives one control through one or more
 * invokes, and reads lists back with values, which joins one property of the items with spaces.
 */
package com.zallador.cis.ndo;

import static com.zallador.cis.ndo.NdoMoreBindingsTest.*;
import static com.zallador.cis.ndo.NdoPageTest.values;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;

import com.zallador.cis.server.Params;

/** The bmobile control infos bound by datatype presets on the example page ndodemo/more. */
public class NdoBmobileInfosTest
{
	@Test
	public void simpleGridSortsAndDataTreeClosesParentNodes() throws Exception
	{
		String sid = "NDO_sg";
		// The generated page must contain the simple grid's script call with 'sg' as its third
		// argument before the grid's data is checked.
		assertTrue(get("/ndodemo/more.html").body().matches("(?s).*C\\.iccBM_SIMPLEGRID\\(\\w+,\\w+,'sg'.*"));
		Map<String, String> a = init(sid);
		assertEquals("c a b / 0 2", values(a, "sg.items", "name") + " / " + values(a, "dtree.items", "opened"));
		// Sorting arrives as row count, sort column and order on sg.onPrepareItems; the following
		// onRefresh answer shows the items re-sorted from c a b to a b c, while the tree's opened
		// values stay 0 2.
		invoke(sid, "sg.onPrepareItems", prop("sg.rowcount", "10") + prop("sg.sortcol", "name") + prop("sg.sortorder", "asc"));
		a = invoke(sid, "onRefresh", "");
		assertEquals("a b c / 0 2", values(a, "sg.items", "name") + " / " + values(a, "dtree.items", "opened"));
	}

	@Test
	public void navMenuCountsChangesOfItsItems() throws Exception
	{
		String sid = "NDO_nav";
		Map<String, String> a = init(sid);
		// The change index starts at 1; onNav replaces the items and raises it to 2, and a plain
		// onRefresh leaves it at 2.
		assertEquals("1 Home", a.get("nav.changeIndex") + " " + values(a, "nav.items", "text"));
		a = invoke(sid, "onNav", "");
		assertEquals("2 Start", a.get("nav.changeIndex") + " " + values(a, "nav.items", "text"));
		assertEquals("2", invoke(sid, "onRefresh", "").get("nav.changeIndex"));
	}

	@Test
	public void fileUpload2ReplacesItsPreviousBlob() throws Exception
	{
		String sid = "NDO_upload2";
		init(sid);
		// The upload's content id names a file in the webapp temp directory, so both contents are
		// written there before the two onLoadObject calls.
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup2"), new byte[] { 1 });
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup3"), new byte[] { 2 });
		invoke(sid, "up2.onLoadObject", prop("up2.contentid", "ndoup2") + prop("up2.cname", "pic2"));
		invoke(sid, "up2.onLoadObject", prop("up2.contentid", "ndoup3") + prop("up2.cname", "pic3"));
		assertEquals("onRefresh pic3", invoke(sid, "onRefresh", "").get("messageShortText"));
		// Only the second content, byte 2, is served under the P1_ prefixed name of the second
		// upload.
		assertArrayEquals(new byte[] { 2 }, getBytes("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=P1_pic3").body());
	}
}
