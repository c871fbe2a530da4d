/*
 * Drives the editor's code assistant through the test server's connector: each test opens a
 * throwaway project with one layout, calls the coding page, generates adapter code, takes it over,
 * saves, and checks the Java source written under src. All requests in a test share one session
 * id, so the editor state set up by init carries through the later invokes. openProject must run
 * first in each test, because it writes the layout and editorconfig.xml before the init.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The code assistant of the editor lists a page's properties and methods and writes the adapter code. */
public class CodeAssistantTest
{
	static final String CODE = "com.zallador.cis.editor.EditorViewCoding6Adapter";
	static final String CODEPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.editorviewcoding6.html";

	/** Opens the layout (field "customer", button "onGo") of a project whose sources are in ./src. */
	static Path openProject(String sid, String project) throws Exception
	{
		// The project lies under the server's root so the editor finds it by name;
		// createDirectories also accepts a folder left by an earlier run.
		Path p = root().resolve(project);
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><field valueprop=\"customer\"/><button name=\"Go\" method=\"onGo\"/></itr></pagebody></page>");
		// editorconfig.xml uses the Java properties XML format; its sourcedir entry tells the code
		// assistant where the adapter sources go.
		Files.writeString(p.resolve("editorconfig.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"sourcedir\">./src</entry></properties>\n");
		connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", project) + prop("layout", "demo"));
		return p;
	}

	@Test
	public void generatesAndWritesAdapterCode() throws Exception
	{
		Path p = openProject("ED_code", "codedemo");
		// The src folder is created here so that onTab1 finds the source directory; the
		// missing-directory test leaves it out and gets an error message instead.
		Files.createDirectories(p.resolve("src"));
		connector("ED_code", tag("invoke", "P1", EDITOR, PAGE, "onTab1"));
		// The first-time generation needs no selection, so the code holds both the getter for the
		// field's valueprop and the button's method.
		String code = value(connector("ED_code", tag("invoke", "P1", CODE, CODEPAGE, "onGenerateCodeFirstTime")).body(), "generatedCode");
		assertTrue(code, code.contains("public String getCustomer()") && code.contains("public void onGo()"));
		connector("ED_code", tag("invoke", "P1", CODE, CODEPAGE, "onTakeOver"));
		connector("ED_code", tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		String java = Files.readString(p.resolve("src/com/acme/DemoAdapter.java"));
		assertTrue(java, java.startsWith("package com.acme;") && java.contains("public class DemoAdapter"));
		assertTrue(java, java.contains("public void setCustomer(String value)") && java.contains("public void onGo()"));
	}

	@Test
	public void generatedPropertyCodeCompiles() throws Exception
	{
		Path p = openProject("ED_codeprop", "codeprop");
		// Here DemoAdapter already exists as an empty class, so the selected code must be inserted
		// into it rather than written as a new file.
		Path src = p.resolve("src/com/acme/DemoAdapter.java");
		Files.createDirectories(src.getParent());
		Files.writeString(src, "package com.acme;\n\nimport com.zallador.cis.server.Adapter;\n\npublic class DemoAdapter extends Adapter\n{\n}\n");
		connector("ED_codeprop", tag("invoke", "P1", EDITOR, PAGE, "onTab1"));
		// Only the first listed property is selected, so the generated code holds just the
		// customer member.
		String r = connector("ED_codeprop", tag("invoke", "P1", CODE, CODEPAGE, "onGenerateCode")
				+ prop("properties.items[0].selected", "true")).body();
		assertTrue(r, value(r, "generatedCode").contains(" m_customer;"));
		// taken over after the selected line "{" of the class
		connector("ED_codeprop", tag("invoke", "P1", CODE, CODEPAGE, "onTakeOver") + prop("sourceCodeLines.items[5].selected", "true"));
		connector("ED_codeprop", tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		assertTrue(Files.readString(src), Files.readString(src).contains("public String getCustomer()"));
		// package visibility is written without a keyword, so the adapter compiles
		java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
		// run returns 0 on success and writes diagnostics to err, which the assertion message
		// shows with the source; the test classpath supplies Adapter.
		int rc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, err, "-d", p.resolve("classes").toString(),
				"-cp", System.getProperty("java.class.path"), src.toString());
		assertEquals(Files.readString(src) + err, 0, rc);
	}

	@Test
	public void missingSourceDirectoryAndNothingToTakeOver() throws Exception
	{
		openProject("ED_codeerr", "codenosrc");
		// Without a src folder, onTab1 answers with this message instead of failing.
		String r = connector("ED_codeerr", tag("invoke", "P1", EDITOR, PAGE, "onTab1")).body();
		assertEquals("The source directory of the project does not exist.", value(r, "messageLongText"));
		connector("ED_codeerr", tag("invoke", "P1", CODE, CODEPAGE, "onTakeOver"));
		// the code view reports through the editor page
		r = connector("ED_codeerr", tag("refresh", "P1", EDITOR, PAGE, null)).body();
		assertEquals("There is no generated code to take over.", value(r, "messageLongText"));
	}
}
