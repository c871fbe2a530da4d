/*
 * Reads the CSS layout template from the HTMLBasedGUI application directory and groups its rules
 * into controls, classes and attributes. The constructor parses at once, so getControls returns a
 * finished result. Each selector line opens a CSSClass under a CSSControl whose name
 * findControlName derives from the selector. Declaration lines inside braces become CSSAttribute
 * entries of the most recent class. With box sizing enabled, every class starts with three
 * box-sizing attributes ahead of its parsed ones.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Params;
import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;

public class StyleSheetParser {

	/**
	 * Template lines in file order, filled once by the constructor.
	 */
	String[]		m_cssContent;

	/**
	 * CSSControl entries in the order their names appear in runs of selectors; the same name gets
	 * a second entry if another control's selectors lie between its runs.
	 */
	ArrayList		m_controls		= new ArrayList();

	//********************************
	// Construktor
	//********************************
	public StyleSheetParser(boolean parseBoxSizing) {
		m_cssContent = FileManager.readTextFileIntoStrings(Params.getApplicationDirectoryName("HTMLBasedGUI") + "/general/layout_TEMPLATE.css", true);
		parseCssContent(parseBoxSizing);
	}

	//********************************
	// Dienste für Controls 
	//********************************
	public CSSControl[] getControls() {
		// Copies into a fresh array, so callers cannot change the parser's list, though the
		// contained objects are shared.
		CSSControl[] controls = new CSSControl[m_controls.size()];
		m_controls.toArray(controls);
		return controls;
	}
	
	//********************************
	// Interne Methoden 
	//********************************
	private void parseCssContent(boolean includeBoxSizing) {
		boolean isInBlock = false;
		CSSControl currentControl = null;
		CSSClass currentCssClass = null;
		for (int ii = 0; ii < m_cssContent.length; ii++) {
			// Matching works on trimmed lines, so a brace opens or closes a block only when it
			// starts its own line; a line such as .X { counts only as a selector.
			String currentLine = m_cssContent[ii].trim();
			if (currentLine.startsWith(".")) {
				String controlname = findControlName(currentLine.substring(1));
				// A new control is made only when the name differs from the current control's, so
				// consecutive selectors of one control collect under one entry.
				if (currentControl == null || !currentControl.m_controlName.equals(controlname)) {
					currentControl = new CSSControl();
					currentControl.m_controlName = controlname;
					m_controls.add(currentControl);
				}
				currentCssClass = new CSSClass(includeBoxSizing);
				currentCssClass.m_className = currentLine.substring(1);
				currentControl.m_classes.add(currentCssClass);
			}
			else if (currentLine.startsWith("{")) {
				isInBlock = true;
			}
			else if (currentLine.startsWith("}")) {
				isInBlock = false;
			}
			else if ((currentLine.indexOf(":") > 0) && isInBlock == true) {
				int posDP = currentLine.indexOf(":");
				String attribute = currentLine.substring(0, posDP);
				String value = currentLine.substring(posDP + 1);
				if (value.endsWith(";")) {
					value = value.substring(0, value.length() - 1);
				}
				CSSAttribute cssAttribute = new CSSAttribute();
				cssAttribute.m_attribute = attribute.trim();
				cssAttribute.m_value = value.trim();
				currentCssClass.m_attributes.add(cssAttribute);
			}
		}
	}

	private String findControlName(String fullname) {
		int lenUpper = -1;
		String prefix;
		if (fullname.startsWith("DATEINPUT2")) {
			return "AUTOCOMPLETE + DATEINPUT2";
		}
		// Scans prefixes from longest to shortest and keeps the first that equals its
		// StringMgmt.toUpperCase form; if for BUTTON_normal that prefix is BUTTON_ (7 chars), the
		// final return drops its last character and yields BUTTON.
		for (int ii = fullname.length(); ii >= 1; ii--) {
			prefix = fullname.substring(0, ii);
			if (prefix.equals(StringMgmt.toUpperCase(prefix))) {
				lenUpper = ii;
				break;
			}
		}
		// No prefix matched: names starting with ui- join the shared autocomplete group, every
		// other name gets an empty control name.
		if (lenUpper == -1) {
			if (fullname.startsWith("ui-") || fullname.startsWith("DATEINPUT2")) {
				return "AUTOCOMPLETE + DATEINPUT2";
			}
			return "";
		}
		return fullname.substring(0, lenUpper - 1);
	}

	//********************************
	// Klassen für Input 
	//********************************
	public class CSSControl {
		String		m_controlName;
		ArrayList	m_classes	= new ArrayList();

		public String getControlName() {
			return m_controlName;
		}

		public CSSClass[] getClasses() {
			CSSClass[] classes = new CSSClass[m_classes.size()];
			m_classes.toArray(classes);
			return classes;
		}
	}

	public class CSSClass {

		String				m_className;

		ArrayList			m_attributes		= new ArrayList();

		/**
		 * The three box-sizing attributes are added here, before any attribute parsed from the
		 * file, so they always come first in the class.
		 */
		CSSClass(boolean includeBoxSizing) {
			if (includeBoxSizing) {
				addBoxsizingAttributes();
			}
		}

		public String getClassName() {
			return m_className;
		}

		public CSSAttribute[] getAttributes() {
			CSSAttribute[] attributes = new CSSAttribute[m_attributes.size()];
			m_attributes.toArray(attributes);
			return attributes;
		}
		
		private void addBoxsizingAttributes() {
			addAttribute("box-sizing", "border-box");
			addAttribute("-moz-box-sizing", "border-box");
			addAttribute("-webkit-box-sizing", "border-box");
		}

		private void addAttribute(String attrib, String value) {
			CSSAttribute cssAtt = new CSSAttribute();
			cssAtt.m_attribute = attrib;
			cssAtt.m_value = value;
			m_attributes.add(cssAtt);
		}
	}

	public class CSSAttribute {
		String	m_attribute;

		String	m_value;

		public String getAttribute() {
			return m_attribute;
		}

		public String getValue() {
			return m_value;
		}
	}
}
