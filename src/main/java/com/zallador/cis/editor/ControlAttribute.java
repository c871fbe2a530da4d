package com.zallador.cis.editor;

/**
 * Name/value pair of one control attribute as exchanged between the editor and a control wizard,
 * with help text, input type and whether value help exists.
 */
public class ControlAttribute {
	String  m_name;
	String  m_helpText;
	String  m_value;
	boolean m_hasValueHelp;
	String  m_inputtype;

	public ControlAttribute() {
	}

	public String getName() { return m_name; }
	public void setName(String value) { m_name = value; }

	public String getValue() { return m_value; }
	public void setValue(String value) { m_value = value; }

	public boolean getHasValueHelp() { return m_hasValueHelp; }
	public void setHasValueHelp(boolean value) { m_hasValueHelp = value; }

	public String gethelpText() { return m_helpText; }

	public String getInputType() { return m_inputtype; }
}
