/*
 * Drives the control documentation adapter in one session. Selecting a tree item answers with a
 * link to a generated description page, which is fetched here through the servlet path. The two
 * publish methods then write entity and context files into a documentation folder beside the web
 * root, and the test reads those files back.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The control documentation shows a tag of the control wizard and exports it. */
public class DocumentationTest
{
	static final String DOCS = "com.zallador.cis.editor.DocumentationAdapter";
	static final String DOCPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.documentation.html";

	@Test
	public void showsAndPublishesATag() throws Exception
	{
		String sid = "ED_docs";
		connector(sid, tag("init", "P1", DOCS, DOCPAGE, null));
		// items[1]: "button", the first tag below "HTML Controls"
		String r = connector(sid, tag("invoke", "P1", DOCS, DOCPAGE, "tree.items[1].select")).body();
		// tagDescription is relative to the page ("../servlet/..."), so that prefix is cut off and
		// "/servlet/" is put in its place to make an absolute request path.
		String html = get("/servlet/" + value(r, "tagDescription").substring("../servlet/".length())).body();
		assertTrue(html, html.contains(">BUTTON<") && html.contains("Button calling an adapter method")
				&& html.contains(">method<") && html.contains("Obligatory"));
		// the default templates and folders lie beside the web application root
		Path docs = root().resolve("../documentation");
		r = connector(sid, tag("invoke", "P1", DOCS, DOCPAGE, "onPublish")).body();
		assertFalse(r, r.contains("ErrorReaction"));
		String ent = Files.readString(docs.resolve("res/button.ent"));
		assertTrue(ent, ent.contains("<row><entry>Basic</entry></row>")
				&& ent.contains("<row><entry>name</entry><entry><p>The name of the button</p></entry><entry>Optional</entry>")
				&& ent.contains("<row product=\"njx\"><entry>method</entry><entry><p>The method of the button</p></entry><entry>Obligatory</entry>"));
		// onEclipsePublish runs after onPublish in the same session and writes the help contexts;
		// ids carry the product where the row has one, as in button_njx_button.method.
		connector(sid, tag("invoke", "P1", DOCS, DOCPAGE, "onEclipsePublish"));
		String contexts = Files.readString(docs.resolve("reseclipse/contexts.xml"));
		assertTrue(contexts, contexts.startsWith("<contexts><context id=\"button_button.name\" title=\"button\">")
				&& contexts.contains("id=\"button_njx_button.method\" title=\"button\">\n  <description>The method of the button</"));
	}
}
