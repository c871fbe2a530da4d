/*
 * Opens a layout with a label and a field, selects nodes by their index in the editor and opens
 * the validation rules popup, which is refused for anything but a field. A rule line is entered
 * with onAddRules and onOkLine, the popup closes with onOk and an event, and the editor's onSave
 * writes the rules as the field's validationrules attribute. A second test checks how a negative
 * right operand is written.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The validation rules of a field are edited in their popup and written into the layout. */
public class ValidationRulesTest
{
	/**
	 * Adapter class and page of the rules popup; every popup request names both.
	 */
	static final String RULES = "com.zallador.cis.editor.ValidationRulesEditorAdapter";
	static final String RULESPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html";

	@Test
	public void editsAndWritesTheRulesOfAField() throws Exception
	{
		Path p = root().resolve("rulesdemo");
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><label name=\"Age\"/><field valueprop=\"age\"/></itr></pagebody></page>");
		String sid = "VR_rules";
		open(sid, "rulesdemo");
		// the label (4th node) is no field
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "4"));
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onValidationRules")).body();
		assertEquals("The validation rules editor can only be opened for a field.", value(r, "messageLongText"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "5"));
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onValidationRules")).body();
		assertEquals(RULESPAGE, value(r, "nextPopup"));

		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onAddRules"));
		// rigthoperand is the property name the popup expects; the retry below sends only the
		// message, so the popup keeps these line values between requests.
		String line = prop("rulescontent.items[0].leftoperand", "age") + prop("rulescontent.items[0].condition", "greater than")
				+ prop("rulescontent.items[0].rigthoperand", "17");
		// onOkLine refuses a line that has neither a message nor a message text id.
		r = connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onOkLine") + line).body();
		assertEquals("Please enter a message or a message text id.", value(r, "messageLongText"));
		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onOkLine") + prop("message", "Too young"));
		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onOk") + prop("event", "onchange"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		String xml = Files.readString(p.resolve("xml/demo.xml"));
		// The attribute joins left operand, the condition as gt, the right operand, then -, the
		// message, _ and the event: age;gt;17-Too young_onchange.
		assertTrue(xml, xml.contains("<field valueprop=\"age\" validationrules=\"age;gt;17-Too young_onchange\"/>"));
	}

	@Test
	public void escapesALeadingHyphenOfTheOperand() throws Exception
	{
		Path p = root().resolve("hyphendemo");
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><label name=\"Delta\"/><field valueprop=\"delta\"/></itr></pagebody></page>");
		String sid = "VR_hyphen";
		open(sid, "hyphendemo");
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "5"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onValidationRules"));
		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onAddRules"));
		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onOkLine") + prop("rulescontent.items[0].leftoperand", "delta")
				+ prop("rulescontent.items[0].condition", "less than") + prop("rulescontent.items[0].rigthoperand", "-1")
				+ prop("message", "Too low"));
		connector(sid, tag("invoke", "P1", RULES, RULESPAGE, "onOk") + prop("event", "onchange"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		String xml = Files.readString(p.resolve("xml/demo.xml"));
		// -1 is written as hfn1, so the only - left in the value is the one before the message;
		// less than becomes lt.
		assertTrue(xml, xml.contains("validationrules=\"delta;lt;hfn1-Too low_onchange\""));
	}
}
