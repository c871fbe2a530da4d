/*
 * Opens a layout with one button, selects it in the editor and opens the tag wizard popup, whose
 * first range describes the button and its first attribute. Saving the wizard with a new name and
 * then saving in the editor writes name="Press" into the layout while method stays onGo.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The tag wizard edits the attributes of the selected control and hands them back to the editor. */
public class TagWizardTest
{
	/**
	 * Model class and page of the wizard popup; every wizard request names both.
	 */
	static final String WIZARD = "com.zallador.cis.popups.PopupWizardModel";
	static final String WIZARDPAGE = "/HTMLBasedGUI/popupwizardtag.html";

	@Test
	public void editsTheAttributesOfAButton() throws Exception
	{
		Path p = root().resolve("buttondemo");
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><button name=\"Go\" method=\"onGo\"/></itr></pagebody></page>");
		String sid = "WZ_button";
		open(sid, "buttondemo");
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onPropertyEditor")).body();
		// The property editor needs a selected node; before onControlSelection it only reports
		// this.
		assertEquals("Please first select a node.", value(r, "messageLongText"));
		// Index 4 is the button's position in the editor's control list for this layout.
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "4"));
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onPropertyEditor")).body();
		assertEquals(WIZARDPAGE, value(r, "nextPopup"));

		r = connector(sid, tag("invoke", "P1", WIZARD, WIZARDPAGE, "onFirstRange")).body();
		assertEquals("Button calling an adapter method", value(r, "tagDescription"));
		assertEquals("Basic", value(r, "actRange"));
		// attrLines.items[0] is the name attribute, the one changed by the following onSave.
		r = connector(sid, tag("invoke", "P1", WIZARD, WIZARDPAGE, "attrLines.items[0].onAttributeClick")).body();
		assertEquals("The name of the button", value(r, "attributeDescription"));
		connector(sid, tag("invoke", "P1", WIZARD, WIZARDPAGE, "onSave") + prop("attrLines.items[0].value", "Press"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		String xml = Files.readString(p.resolve("xml/demo.xml"));
		assertTrue(xml, xml.contains("<button name=\"Press\" method=\"onGo\"/>"));
	}
}
