package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Job E4: the control documentation shows a tag of the control wizard and exports it. */
public class DocumentationTest
{
	static final String DOCS = "com.zallador.cis.editor.DocumentationAdapter";
	static final String DOCPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.documentation.html";

	@Test
	public void showsAndPublishesATag() throws Exception
	{
		Path dir = root().resolve("e4docs");
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("template.xml"), "<table><row>$RANGE$</row><row>$ATR_1$|$ATR_2$|$ATR_3$|$ATR_4$</row></table>");
		String sid = "ED_e4";
		connector(sid, tag("init", "P1", DOCS, DOCPAGE, null));
		// items[1]: "button", the first tag below "HTML Controls"
		String r = connector(sid, tag("invoke", "P1", DOCS, DOCPAGE, "tree.items[1].select")).body();
		String html = get("/servlet/" + value(r, "tagDescription").substring("../servlet/".length())).body();
		assertTrue(html, html.contains(">BUTTON<") && html.contains("Button calling an adapter method")
				&& html.contains(">method<") && html.contains("Obligatory"));
		connector(sid, tag("invoke", "P1", DOCS, DOCPAGE, "onPublish") + prop("pathToRessources", dir.resolve("res").toString())
				+ prop("sagTemplate", dir.resolve("template.xml").toString()));
		String ent = Files.readString(dir.resolve("res/button.ent"));
		assertTrue(ent, ent.startsWith("<table><row>Basic</row><row>name|<p>The name of the button</p>|Optional|</row>"));
	}
}
