/*
 * Exercises the style sheet creator adapter, with a session of its own per test. Init shows the
 * save area hidden, onOpen of a variant shows it, and onSave writes the variant's .css, .info and
 * GIF files under cis/styles of the CIS root. The preview sub page is fetched over HTTP and inited
 * as page P2 with the model class read from its access file. Further tests check that refreshing
 * all variants keeps the open variant's settings, and that a missing or directory-escaping variant
 * name is refused before anything is written.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The style sheet creator shows its preview page and saves a variant's style sheet, its settings and its images. */
public class StyleSheetCreatorTest
{
	/**
	 * Adapter class and page of the creator; every request in this class names both.
	 */
	static final String CREATOR = "com.zallador.cis.editor.StyleSheetCreatorAdapter";
	static final String CREATORPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.stylesheetcreator.html";

	@Test
	public void savesAVariant() throws Exception
	{
		String sid = "ED_style";
		// the page offers Save only once a variant, here a new one, is open
		String r = connector(sid, tag("init", "P1", CREATOR, CREATORPAGE, null)).body();
		assertEquals("false", value(r, "saveAreaVisible"));
		// its sub page, the preview, opens with the model its access file names
		String preview = value(r, "previewPageName");
		assertEquals("/HTMLBasedGUI/com.zallador.cis.demo.democontroloverview.html", preview);
		assertEquals(200, get(preview).statusCode());
		String access = Files.readString(root().resolve("HTMLBasedGUI/accesspath/com.zallador.cis.demo.democontroloverview.access"));
		// The regex keeps the non-blank token after J==>, so model is the class the access file
		// names; (?s) lets .* run across line breaks.
		String model = access.replaceAll("(?s).*J==>(\\S+).*", "$1");
		String p = connector(sid, tag("init", "P2", model, preview, null)).body();
		assertEquals("com.zallador.cis.demo.democontroloverview", value(p, "pageName"));
		r = connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onOpen") + prop("variant", "CISgreen")).body();
		assertEquals("true", value(r, "saveAreaVisible"));
		assertEquals("DISPLAY", value(r, "variantStatus"));
		// The posted values reach several outputs: font in .LABELCellText, darkBackground in
		// .HEADERCell and in the .info file as DARKBACKGROUND;#208020.
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave") + prop("font", "Arial") + prop("darkBackground", "#208020"));
		Path styles = root().resolve("cis/styles");
		String css = Files.readString(styles.resolve("CISgreen.css"));
		assertTrue(css, css.contains(".LABELCellText\n{\nfont-family:Arial;"));
		assertTrue(css, css.contains(".HEADERCell\n{\nbackground-color:#208020;"));
		assertTrue(css, css.contains("url(CISgreen_tabareacellselected.gif)"));
		assertTrue(Files.readString(styles.resolve("CISgreen.info")).contains("DARKBACKGROUND;#208020"));
		byte[] gif = Files.readAllBytes(styles.resolve("CISgreen_tabsellightleft.gif"));
		// In a GIF, bytes 0 to 12 are the header and logical screen descriptor, so bytes 13 to 15
		// are the first global colour table entry; it must be #208020 split as red 0x20, green
		// 0x80, blue 0x20.
		assertArrayEquals(new byte[] { 0x20, (byte) 0x80, 0x20 }, new byte[] { gif[13], gif[14], gif[15] });
	}

	@Test
	public void refreshingAllVariantsKeepsTheOpenVariantsSettings() throws Exception
	{
		String sid = "ED_stylerefresh";
		connector(sid, tag("init", "P1", CREATOR, CREATORPAGE, null));
		// zzlast is the last variant refreshed
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onOpen") + prop("variant", "zzlast"));
		// Saving zzlast with Courier first gives the refresh a stored zzlast to process after
		// CISa.
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave") + prop("font", "Courier"));
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onOtherVariant"));
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onOpen") + prop("variant", "CISa"));
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave") + prop("font", "Tahoma"));
		String r = connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onRefreshAllVariants")).body();
		// The message lists the refreshed variants joined by ", ", so CISa followed by a comma and
		// zzlast must both appear.
		assertTrue(r, value(r, "messageLongText").contains("CISa, ") && value(r, "messageLongText").contains("zzlast"));
		// This save posts no font, yet CISa.info must still say Tahoma: refreshing zzlast last did
		// not replace the open variant's settings with Courier.
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave"));
		assertTrue(Files.readString(root().resolve("cis/styles/CISa.info")).contains("FONT;Tahoma"));
	}

	@Test
	public void variantNameMissingOrOutsideTheStyleDirectory() throws Exception
	{
		String sid = "ED_styleerr";
		connector(sid, tag("init", "P1", CREATOR, CREATORPAGE, null));
		// Saving with no variant entered or open only yields this message.
		String r = connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave")).body();
		assertEquals("Please enter the name of the style variant.", value(r, "messageLongText"));
		connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onOpen") + prop("variant", "CISother"));
		// A name with ../ segments is echoed in the refusal, and no evil.css appears at the CIS
		// root.
		r = connector(sid, tag("invoke", "P1", CREATOR, CREATORPAGE, "onSave") + prop("variant", "CIS/../../evil")).body();
		assertEquals("Invalid variant name: CIS/../../evil", value(r, "messageLongText"));
		assertFalse(Files.exists(root().resolve("evil.css")));
	}
}
